package zalredex.principal;

import zalredex.bean.Afiliado;
import zalredex.bean.TarjetaBean;
import zalredex.util.BDZalreDex;
import zalredex.util.ZalreDexConstante;
import zalredex.ws.WebServiceClientPuntos;

import https.mifarmaws01_orbisfarma_com.StAffiliationSearch;
import https.mifarmaws01_orbisfarma_com.StCardAffiliation;
import https.mifarmaws01_orbisfarma_com.StSaleReturn;
import https.mifarmaws01_orbisfarma_com.StSaleReturnHistorical;
import https.mifarmaws01_orbisfarma_com.StSaleReverse;
import https.mifarmaws01_orbisfarma_com.StSaleReverseHistorical;
import https.mifarmaws01_orbisfarma_com.StTransactionInit;
import https.mifarmaws01_orbisfarma_com.StTransactionQuote;
import https.mifarmaws01_orbisfarma_com.StTransactionSale;
import https.mifarmaws01_orbisfarma_com.StTransactionSaleOffline;
import https.mifarmaws01_orbisfarma_com.StTransactionUpdate;
import https.mifarmaws01_orbisfarma_com.StcheckSaleReturn;
import https.mifarmaws01_orbisfarma_com.StcheckSaleReturnHistorical;
import https.mifarmaws01_orbisfarma_com.StsetCardData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Because tarjetaBean is a single field reused across calls, running two sales on the same
 * instance at once would mix their card numbers and transaction ids.
 */
public class ZalreDex {
	/**
	 * Most methods replace this bean with a new one. registrarAfiliado, obtenerCotizacion,
	 * rechazarBonificado, registrarVentaOnline, anularPedido and anularPedidoHistorica write into
	 * the existing bean, so fields they do not set keep values from earlier calls.
	 */
	private TarjetaBean tarjetaBean= null;	
	/**
	 * Set by each obtenerDatosAfiliadoSinTarjeta call and returned as is by logeoUsuario.
	 */
	private Afiliado afiliado=null;
	/**
	 * Only stored here; the client built in the constructor receives the same address.
	 */
	private String direccionWSPuntos = "";
	/**
	 * Holds the equivalent code from BDZalreDex when that lookup succeeds, otherwise the store id
	 * as passed in.
	 */
	private String idLocal; 
	private String idCaja; 
	private String idEmpleado; 
	private String codigoAutorizacion;
	
	
	/**
	 * Created once in the constructor with the address, authorization code and timeout; every
	 * service call in this class goes through it.
	 */
	private WebServiceClientPuntos webServiceClientPuntos = null;

	
	private static final Logger log = LoggerFactory.getLogger(ZalreDex.class);

	
	/**
	 * The store id is translated through BDZalreDex.getCodigoEquivalenteNum before any call uses
	 * it. On an SQLException the raw id is kept and the error is only logged, so construction does
	 * not fail when the database is unavailable.
	 */
	public ZalreDex(String idLocal, String idCaja, String direccionWSPuntos, String codigoAutorizacion, Integer timeout){
		try{
			this.idLocal = BDZalreDex.getCodigoEquivalenteNum(idLocal);
			
		}catch(SQLException e){
			// Fallback: the caller's id is sent to the service untranslated.
			this.idLocal = idLocal;
			log.info(e.getMessage());
		}
		this.idCaja = idCaja; 
		this.codigoAutorizacion = codigoAutorizacion;
		this.direccionWSPuntos = direccionWSPuntos;
		// The timeout is handed to the client; a call that exceeds it surfaces as an exception,
		// which each method below turns into NO_CONEXION_ORBIS.
		this.webServiceClientPuntos = new WebServiceClientPuntos(direccionWSPuntos, codigoAutorizacion, timeout);
	}
	
	public TarjetaBean getTarjetaBean() {
		return tarjetaBean;
	}

	/**
	 * Lets a caller put back a bean from an earlier step so that obtenerCotizacion,
	 * rechazarBonificado or registrarVentaOnline can continue that transaction.
	 */
	public void setTarjetaBean(TarjetaBean tarjetaBean) {
		this.tarjetaBean = tarjetaBean;
	}
	
	/**
	 * After this, registrarAfiliado creates a fresh bean; the methods that read tarjetaBean expect
	 * one to be set again first.
	 */
	public void eliminarTarjetaBean(){
		tarjetaBean = null;
	}
	
	/**
	 * Reuses the current bean if there is one, creating it only when null, so its result may still
	 * carry fields from an earlier transaction.
	 */
	public TarjetaBean registrarAfiliado(String numeroTarjeta, Afiliado afiliado, String idEmpleado){
		if(tarjetaBean == null){
			tarjetaBean = new TarjetaBean();
		}		
	try{
		// The card number and employee id must be non-empty strings and afiliado must be present;
		// otherwise the service is not called and only estadoOperacion is set to
		// PARAMETRO_INCOMPLETO.
		if(!"".equals(numeroTarjeta) && afiliado != null&&!"".equals(idEmpleado)){ 
		// The DNI, trimmed, must be 8 to 11 characters long, and name, paternal surname and birth
		// date must be non-blank. For example, "1234567" (7 characters) or a blank name is
		// rejected without a call.
		if(afiliado.getDni().trim().length()>=8&&
				afiliado.getDni().trim().length()<=11&&
				(!"".equals(afiliado.getNombre().trim()))&&
				(!"".equals(afiliado.getApParterno().trim()))&&
				(!"".equals(afiliado.getFechaNacimiento().trim()))
				){
			StCardAffiliation stCardAffiliation = webServiceClientPuntos.setCardAffiliation(
						webServiceClientPuntos.getFormatoDocIdentidad(numeroTarjeta), 
							idLocal, 
							idCaja, 
							idEmpleado, 
							afiliado);
			// Unlike the other methods, the account number is stored as returned, without
			// getFormatoDocIdentidadInversa.
			tarjetaBean.setNumeroTarjeta(stCardAffiliation.getCardnumber());
			tarjetaBean.setDni(stCardAffiliation.getAccountnumber());
			tarjetaBean.setEstadoOperacion(stCardAffiliation.getErrorid());
			tarjetaBean.setMensaje(stCardAffiliation.getMessage());
			tarjetaBean.setFecha(stCardAffiliation.getTransactiondate());
		}else{
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.PARAMETRO_INCOMPLETO);
		}
		}else{
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.PARAMETRO_INCOMPLETO);
		}
	}catch(Exception e){
		// Any exception, including one from reading the response, ends here. The bean then reports
		// NO_CONEXION_ORBIS with transaction id "0" and falls back to the DNI the caller supplied.
		log.info(e.getMessage());
		System.out.println(e.getMessage());
		tarjetaBean.setIdTransaccion("0");
		tarjetaBean.setDni(afiliado.getDni());
		tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
		tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
		tarjetaBean.setMensaje(e.getMessage());
	}
		return tarjetaBean;
	}
	
	public Afiliado obtenerDatosAfiliado(String numeroTarjeta, String idEmpleado){
		return obtenerDatosAfiliadoSinTarjeta(numeroTarjeta, idEmpleado);
	}
	
	
	/**
	 * Returns an empty Afiliado when the card number or employee id is empty, or when the service
	 * marks the card INACTIVA or INVALIDA. Returns null when any exception occurs, so callers can
	 * tell a rejected card from a failed lookup. Otherwise it returns the filled record, which is
	 * also kept in the afiliado field.
	 */
	public Afiliado obtenerDatosAfiliadoSinTarjeta(String numeroTarjeta, String idEmpleado)
	{
		this.afiliado = new Afiliado();
		String [] tarjetas = null;
		
		try
		{
			if(!"".equals(numeroTarjeta) && !"".equals(idEmpleado)){ 
				
				StAffiliationSearch stAffiliationSearch = webServiceClientPuntos
						.getAffiliationSearch(webServiceClientPuntos
								.getFormatoDocIdentidad(numeroTarjeta), 
										idLocal, 
										idCaja, 
										idEmpleado);
				
				// Only these two states give an empty record; any other errorid falls through and
				// the response fields are copied.
				if(stAffiliationSearch.getErrorid().equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
						stAffiliationSearch.getErrorid().equals(ZalreDexConstante.EstadoTarjeta.INVALIDA)){
					this.afiliado = new Afiliado();
					return this.afiliado;
				}else{
					// Underscores in the returned name are replaced with apostrophes; the surnames
					// below get the same treatment.
					afiliado.setNombre(webServiceClientPuntos.remplazarCaracter(stAffiliationSearch.getCardname(), "_", "'"));
					// The surnames arrive joined as "paterno@materno", as concatenaApellidos sends them.
					afiliado.setApParterno(webServiceClientPuntos.remplazarCaracter(webServiceClientPuntos.remplazarCaracter(stAffiliationSearch.getCardlastname(), "@.*", ""), "_", "'"));
					// Read as regular expressions, "@.*" keeps the part before the first @ and
					// "^[^@]*@?" the part after it. So "PEREZ@GOMEZ" gives "PEREZ" and "GOMEZ",
					// and a value with no @ leaves the maternal surname empty.
					afiliado.setApMarterno(webServiceClientPuntos.remplazarCaracter(webServiceClientPuntos.remplazarCaracter(stAffiliationSearch.getCardlastname(), "^[^@]*@?", ""), "_", "'"));
					// The account number is converted back to the document format the caller uses.
					afiliado.setDni(webServiceClientPuntos.getFormatoDocIdentidadInversa(stAffiliationSearch.getAccountnumber()) );
					afiliado.setFechaNacimiento(webServiceClientPuntos.getFormatearFechaFV(stAffiliationSearch.getCardbirthdate()));
					afiliado.setGenero(stAffiliationSearch.getCardgender());
					// The service returns "0" for a missing email or phone; in that case the field
					// is left unset instead of being filled with "0".
					if(!"0".equals(stAffiliationSearch.getCardemail())){
						afiliado.setEmail(stAffiliationSearch.getCardemail());
					}
					if(!"0".equals(stAffiliationSearch.getCardphone())){
						afiliado.setTelefono(stAffiliationSearch.getCardphone());
					}
					
					// The cellphone is copied as is, with no "0" check.
					afiliado.setCelular(stAffiliationSearch.getCardcellphone());
					
					// Address fields are pipe-separated
					if(stAffiliationSearch.getCardaddress() != null &&
							stAffiliationSearch.getCardaddress() != ""){
						// Positional fields: place type, address, department, province, district,
						// address type and references. For example, "CASA|AV LIMA 123|LIMA" fills
						// only the first three. String.split drops trailing empty parts, so later
						// fields stay unset, and parts beyond the seventh are ignored.
						String[] partesDireccion = stAffiliationSearch.getCardaddress().split("\\|");
						
						if(partesDireccion.length >= 1){
							afiliado.setTipoLugar(partesDireccion[0]);
						}
						
						if(partesDireccion.length >= 2){
							afiliado.setDireccion(partesDireccion[1]);
						}
						if(partesDireccion.length >= 3){
							afiliado.setDepartamento(partesDireccion[2]);
						}
						if(partesDireccion.length >= 4){
							afiliado.setProvincia(partesDireccion[3]);
						}
						if(partesDireccion.length >= 5){
							afiliado.setDistrito(partesDireccion[4]);
						}
						if(partesDireccion.length >= 6){
							afiliado.setTipoDireccion(partesDireccion[5]);
						}
						if(partesDireccion.length >= 7){
							afiliado.setReferencias(partesDireccion[6]);
						}
					}
					
					List<String> listaTarjeta = new ArrayList<String>();
					// Related card numbers arrive comma-separated, e.g. "111,222" becomes [111,
					// 222]. When the field is absent, tarjetas is not set at all.
					if(stAffiliationSearch.getCardrelated() != null && stAffiliationSearch.getCardrelated() !=""){
						tarjetas = stAffiliationSearch.getCardrelated().split(",");
						if(tarjetas.length > 0){
							for(int i=0; i<tarjetas.length; i++){
								listaTarjeta.add(tarjetas[i]);
								
							}							
						}
						afiliado.setTarjetas(listaTarjeta);
					}
				}
			}
		}catch(Exception e){
			// Any failure, including a service timeout, returns null instead of the partly filled
			// afiliado field.
			return null;
		}
		return this.afiliado;		
	}
	
	
	/**
	 * Always starts a new bean and opens a transaction through setTransactionInit. The returned
	 * transaction id is kept as idTransaccionInit, which obtenerCotizacion later sends, so this
	 * call or consultarSaldo must come first in an online sale.
	 */
	public TarjetaBean validarTarjetaAsociada(String numeroTarjeta, String idEmpleado){
	tarjetaBean = new TarjetaBean();
	String[] lista = null;
	String msj = "";
	try{
		// The elapsed time of the service call is only printed to standard output and has no
		// effect on the result.
		long tmpT1 = System.currentTimeMillis();
		StTransactionInit stTransactionInit = webServiceClientPuntos.setTransactionInit(
				webServiceClientPuntos
				.getFormatoDocIdentidad(numeroTarjeta), 
				idLocal, 
				idCaja, 
				idEmpleado);
		long tmpT2 = System.currentTimeMillis();
		msj += "\n" + "A||Envia el mensaje por el canal de escritura      ||Tiempo : ||" + (tmpT2-tmpT1) + "||milisegundos" ;
		System.out.println("Enviar - MensajeConfiguracion:" + msj);
		String estado = stTransactionInit.getErrorid();
		if(stTransactionInit.getCarditems()!=null){
			// carditems is pipe-separated: a flag first, then enrolled codes, codes pending
			// redemption and a total savings amount.
			lista = stTransactionInit.getCarditems().split("\\|");
		}
		// Card state rule: an INVALIDA, INACTIVA or BLOQUEADA errorid is copied; on EXITO the
		// state is BLOQUEADA_REDIMIR if the first item is "BLOCKEDREDEMPTION", else ACTIVA; any
		// other errorid leaves SIN_ESTADO.
		tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
		if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
				estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
				estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
			tarjetaBean.setEstadoTarjeta(stTransactionInit.getErrorid());
		}
		
		if("BLOCKEDREDEMPTION".equals(lista[0]) && estado.equals(ZalreDexConstante.EXITO)){
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.BLOQUEADA_REDIMIR);
		}else if(estado.equals(ZalreDexConstante.EXITO)){
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
		}
		
		tarjetaBean.setNumeroTarjeta(stTransactionInit.getCardnumber());
		tarjetaBean.setIdTransaccionInit(stTransactionInit.getTransactionid());
		tarjetaBean.setDni(webServiceClientPuntos.getFormatoDocIdentidadInversa(stTransactionInit.getAccountnumber()));
		tarjetaBean.setNombreCompleto(webServiceClientPuntos.remplazarCaracter(stTransactionInit.getCardname(), "_", "'"));
		// A missing or non-numeric balance throws here, and the catch then reports the call as
		// NO_CONEXION_ORBIS even though the service answered.
		tarjetaBean.setPuntosTotalAcumulados(Double.parseDouble(stTransactionInit.getCardbalance()));
		
		// Example: "X|P1,P2||12.5" splits into ["X","P1,P2","","12.5"], which gives listaInscritos
		// [P1, P2], no pending list because the third part is empty, and ahorroTotal 12.5.
		if(lista.length > 0){
			if(lista.length >= 2){
				if(lista[1] != null){
					if(lista[1].length() > 0){
						tarjetaBean.setListaInscritos(new ArrayList<String>(Arrays.asList(lista[1].split(","))));						
					}
				}
			}
			if(lista.length >= 3){
				if(lista[2] != null){
					if(lista[2].length() > 0){
						tarjetaBean.setListaPedienteCanje(new ArrayList<String>(Arrays.asList(lista[2].split(","))));						
					}
				}
			}
			
			if(lista.length >= 4){
				if(lista[3] != null){
					if(lista[3].length() > 0){
						tarjetaBean.setAhorroTotal(Double.parseDouble(lista[3]));
					}
				}
			}
		}
		tarjetaBean.setEstadoOperacion(stTransactionInit.getErrorid());
		tarjetaBean.setMensaje(stTransactionInit.getMessage());
		tarjetaBean.setFecha(stTransactionInit.getTransactiondate());
	}catch(Exception e){
		// Card number is echoed unformatted from the input. The printed text is fixed whatever the
		// exception type; the real message goes to the log and to mensaje.
		log.info(e.getMessage());
		System.out.println("SocketTimeoutException");
		tarjetaBean.setIdTransaccion("0");
		tarjetaBean.setNumeroTarjeta(numeroTarjeta);
		tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
		tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
		tarjetaBean.setMensaje(e.getMessage());
	}
	return tarjetaBean;
	}
	
	public String getEstadoTarjeta(String numeroTarjeta, String idEmpleado){	
		String estadoTarjeta = "";
		String[] lista = null;
		String msj = "";
		StTransactionInit stTransactionInit = null;
		long tmpT1 = System.currentTimeMillis();
		try{
			stTransactionInit = webServiceClientPuntos.setTransactionInit(
					webServiceClientPuntos
					.getFormatoDocIdentidad(numeroTarjeta), 
					idLocal, 
					idCaja, 
					idEmpleado);
			long tmpT2 = System.currentTimeMillis();
			
			System.out.println("tiempo de demora 1 stTransactionQuote: " + (tmpT2-tmpT1));		
							
			String estado = stTransactionInit.getErrorid();
			if(stTransactionInit.getCarditems()!=null){
				lista = stTransactionInit.getCarditems().split("\\|");
			}
					
			estadoTarjeta = ZalreDexConstante.EstadoTarjeta.SIN_ESTADO;
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
				estadoTarjeta = stTransactionInit.getErrorid();
			}
			
			if("BLOCKEDREDEMPTION".equals(lista[0]) && estado.equals(ZalreDexConstante.EXITO)){
				estadoTarjeta = ZalreDexConstante.EstadoTarjeta.BLOQUEADA_REDIMIR;
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				estadoTarjeta = ZalreDexConstante.EstadoTarjeta.ACTIVA;
			}

		}catch(Exception e){
		
			return ZalreDexConstante.EstadoTarjeta.SIN_ESTADO + "@";
		}
	
	// The document part is added only on the success path, from the account number in the init
	// response.
	return  estadoTarjeta +  "@" + webServiceClientPuntos.getFormatoDocIdentidadInversa(stTransactionInit.getAccountnumber());

	}
	
	/**
	 * Reads the card number and idTransaccionInit from the current bean, so it needs a prior
	 * validarTarjetaAsociada, consultarSaldo or setTarjetaBean. Products are joined by
	 * pGetCadenaDeList, for example "A|B".
	 */
	public TarjetaBean obtenerCotizacion(ArrayList listaProducto, String idEmpleado){
		String productos = pGetCadenaDeList(listaProducto);
		try{
			long tmpT1 = System.currentTimeMillis();
			StTransactionQuote stTransactionQuote = webServiceClientPuntos.setTransactionQuote(
						webServiceClientPuntos
						.getFormatoDocIdentidad(tarjetaBean.getNumeroTarjeta()), 
						idLocal, 
						idCaja, 
						idEmpleado,
						tarjetaBean.getIdTransaccionInit(),
						productos);
			long tmpT2 = System.currentTimeMillis();
			
			System.out.println("tiempo de demora 1 stTransactionQuote: " + (tmpT2-tmpT1));	
			String estado = stTransactionQuote.getErrorid();
			String[] lista = null;
			
			// The bonus items come back pipe-separated, one list entry per part. When the response
			// has none, listaBonificados keeps whatever an earlier call stored.
			if(stTransactionQuote.getTransactionitems() != null &&
					stTransactionQuote.getTransactionitems()!=""){
				lista = stTransactionQuote.getTransactionitems().split("\\|");
				ArrayList<String> listaBonificado = new ArrayList<String>();
				
				if(lista.length > 0){
					for(int i=0; i<lista.length; i++){
						listaBonificado.add(lista[i]);					
					}					
				}
				tarjetaBean.setListaBonificados(listaBonificado);				
			}
		
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
					tarjetaBean.setEstadoTarjeta(stTransactionQuote.getErrorid());
			}
			// Otherwise a BLOQUEADA_REDIMIR status from the init step is kept, and any other status
			// ends here as ACTIVA.
			else if(!ZalreDexConstante.EstadoTarjeta.BLOQUEADA_REDIMIR.equalsIgnoreCase(tarjetaBean.getEstadoTarjeta())){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}

			// The init id becomes the working transaction id that rechazarBonificado and
			// registrarVentaOnline send next.
			tarjetaBean.setIdTransaccion(tarjetaBean.getIdTransaccionInit());
			tarjetaBean.setNumeroTarjeta(stTransactionQuote.getCardnumber());
			tarjetaBean.setDni(webServiceClientPuntos.getFormatoDocIdentidadInversa(stTransactionQuote.getAccountnumber()));
			
			tarjetaBean.setEstadoOperacion(stTransactionQuote.getErrorid());
			tarjetaBean.setMensaje(stTransactionQuote.getMessage());
		}catch(Exception e){
			log.info(e.getMessage());
			System.out.println("SocketTimeoutException");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());			
		}

		return tarjetaBean;
	}
	
	/**
	 * Joins a flat list of Strings itself, unlike pGetCadenaDeList, which takes a list of lists.
	 * For example, ["A","B","C"] becomes "A|B|C", and a null or empty list becomes "". The loop
	 * runs before the try, so a non-String element throws ClassCastException to the caller.
	 */
	public TarjetaBean rechazarBonificado(ArrayList listaProducto, String idEmpleado){
		String productos = "";	
		if(listaProducto != null && listaProducto.size()>0){
			for(int i=0; i<listaProducto.size(); i++){
				if(i!=0){
					productos = productos + "|";
				}
				productos = productos + (String)listaProducto.get(i);
			}
		}
		
		try{
			StTransactionUpdate stTransactionUpdate = webServiceClientPuntos.setTransactionUpdate(webServiceClientPuntos
						.getFormatoDocIdentidad(tarjetaBean.getNumeroTarjeta()), 
						idLocal, 
						idCaja, 
						idEmpleado,
						tarjetaBean.getIdTransaccion(), 
						productos);
			// The service returns a new transaction id, which replaces the one from the quote and
			// is what registrarVentaOnline sends next.
			tarjetaBean.setIdTransaccion(stTransactionUpdate.getTransactionid());
			tarjetaBean.setEstadoOperacion(stTransactionUpdate.getErrorid());
			tarjetaBean.setMensaje(stTransactionUpdate.getMessage());
			String[] lista = null;
			
			if(stTransactionUpdate.getTransactionitems() != null && 
					stTransactionUpdate.getTransactionitems() != ""){
				lista = stTransactionUpdate.getTransactionitems().split("\\|");
				ArrayList<String> listaBonificado = new ArrayList<String>();
				
				if(lista.length > 0){
					for(int i=0; i<lista.length; i++){
						listaBonificado.add(lista[i]);					
					}					
				}
				tarjetaBean.setListaBonificados(listaBonificado);				
			}
		}catch(Exception e){
			log.info(e.getMessage());
			System.out.println("SocketTimeoutException");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());
		}
		return tarjetaBean;
	}
	
	/**
	 * Continues the transaction held in tarjetaBean, sending its card number and idTransaccion
	 * with the products, redeemed balance, order number, date and amount. On success the
	 * transaction id, authorization number and balance come from the response.
	 */
	public TarjetaBean registrarVentaOnline(ArrayList listaProducto, Double saldoRedimiedo, String numeroPedido, Date fechaPedido, Double ImportePedido, String idEmpleado){
		String productos = pGetCadenaDeList(listaProducto);
		
		try{
			long tmpT1 = System.currentTimeMillis();
			StTransactionSale stTransactionSale = webServiceClientPuntos.setTransactionSale(
					webServiceClientPuntos
					.getFormatoDocIdentidad(tarjetaBean.getNumeroTarjeta()), 							
					idLocal, 
					idCaja, 
					idEmpleado, 
					tarjetaBean.getIdTransaccion(), 
					productos, 
					saldoRedimiedo, 
					numeroPedido, 
					fechaPedido, 
					ImportePedido);

			long tmpT2 = System.currentTimeMillis();
			
			System.out.println("tiempo de demora 1 stTransactionQuote: " + (tmpT2-tmpT1));	
					
			
			String estado = stTransactionSale.getErrorid();
			// On success the card state stays SIN_ESTADO; only the three error states overwrite
			// it, and there is no ACTIVA mapping here.
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
				tarjetaBean.setEstadoTarjeta(stTransactionSale.getErrorid());
			}
			tarjetaBean.setIdTransaccion(stTransactionSale.getTransactionid());
			tarjetaBean.setNumeroAutororizacion(stTransactionSale.getSaleauthnumber());
			tarjetaBean.setPuntosTotalAcumulados(Double.parseDouble(stTransactionSale.getCardbalance()));
			
			tarjetaBean.setDni(webServiceClientPuntos.getFormatoDocIdentidadInversa(stTransactionSale.getAccountnumber()));
			
			tarjetaBean.setEstadoOperacion(stTransactionSale.getErrorid());
			tarjetaBean.setMensaje(stTransactionSale.getMessage());
			
		
		}catch(Exception e){
			log.info(e.getMessage());
			System.out.println("Error - SocketTimeoutException");
			// Resetting to "0" means that repeating this method on the same bean sends "0" as the
			// transaction id.
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());
		}
		return tarjetaBean;
	}
	
	/**
	 * Needs no opened transaction: it replaces tarjetaBean, sends an empty transaction id and uses
	 * the card number and a String date given by the caller. On success the card state is left at
	 * the bean's default, and the account number is stored unconverted.
	 */
	public TarjetaBean registrarVentaOffline(String numeroTarjeta, ArrayList listaProducto, Double saldoRedimiedo, String numeroPedido, String fechaPedido, Double ImportePedido, String idEmpleado){
		String productos = pGetCadenaDeList(listaProducto);
		tarjetaBean = new TarjetaBean();
		try{
			StTransactionSaleOffline stTransactionSaleOffline=webServiceClientPuntos.setTransactionSaleOffline(
								webServiceClientPuntos
								.getFormatoDocIdentidad(numeroTarjeta), 
								idLocal, 
								idCaja, 
								idEmpleado, 
								"", 
								productos, 
								saldoRedimiedo, 
								numeroPedido, 
								fechaPedido, 
								ImportePedido);		
			String estado = stTransactionSaleOffline.getErrorid();
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
							tarjetaBean.setEstadoTarjeta(estado);
			}
			tarjetaBean.setNumeroTarjeta(numeroTarjeta);
			tarjetaBean.setIdTransaccion(stTransactionSaleOffline.getTransactionid());
			tarjetaBean.setNumeroAutororizacion(stTransactionSaleOffline.getSaleauthnumber());
			tarjetaBean.setPuntosTotalAcumulados(Double.parseDouble(stTransactionSaleOffline.getCardbalance()));
			
			tarjetaBean.setEstadoOperacion(stTransactionSaleOffline.getErrorid());
			tarjetaBean.setMensaje(stTransactionSaleOffline.getMessage());
			tarjetaBean.setDni(stTransactionSaleOffline.getAccountnumber());
		}catch(Exception e){
			// This catch only prints to standard output; nothing is written to the log.
			System.out.println("SocketTimeoutException");
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());
		}
		return tarjetaBean;
	}
	
	/**
	 * Same call as registrarVentaOffline, which already replaces tarjetaBean; the assignment here
	 * stores the same bean again.
	 */
	public TarjetaBean recuperarPuntos(String numeroTarjeta, ArrayList listaProducto, Double saldoRedimiedo, String numeroPedido, String fechaPedido, Double ImportePedido, String idEmpleado){
		tarjetaBean = registrarVentaOffline(numeroTarjeta, listaProducto, saldoRedimiedo, numeroPedido, fechaPedido, ImportePedido, idEmpleado);
		return tarjetaBean;
	}
	
	
	/**
	 * Checks with the service whether a current sale can be returned. The transaction id and
	 * authorization number from the response stay in tarjetaBean, where anularPedido reads the id.
	 */
	public TarjetaBean validarAnulacion(String numeroTarjeta, String idTransaccion, String numeroAutorizacion, ArrayList listaArticulo, String idEmpleado){
		String productos = pGetCadenaDeList(listaArticulo);
		tarjetaBean = new TarjetaBean();
		
		try{
			StcheckSaleReturn stcheckSaleReturn = webServiceClientPuntos.checkSaleReturn(webServiceClientPuntos
								.getFormatoDocIdentidad(numeroTarjeta), 
								idLocal, 
								idCaja, 
								idEmpleado,
								idTransaccion,
								numeroAutorizacion,
								productos);
			// Card state rule used from here on: INVALIDA, INACTIVA or BLOQUEADA is copied, EXITO
			// becomes ACTIVA, and any other errorid leaves SIN_ESTADO.
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stcheckSaleReturn.getErrorid();
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
							tarjetaBean.setEstadoTarjeta(stcheckSaleReturn.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}			
			tarjetaBean.setNumeroAutororizacion(stcheckSaleReturn.getSaleauthnumber());
			tarjetaBean.setIdTransaccion(stcheckSaleReturn.getTransactionid());
			
			tarjetaBean.setMensaje(stcheckSaleReturn.getMessage());
			tarjetaBean.setEstadoOperacion(stcheckSaleReturn.getErrorid());
		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());
		}
		return tarjetaBean;
	}
	
	/**
	 * Applies the return using tarjetaBean's idTransaccion, so call it after validarAnulacion or
	 * validarAnulacionGeneral. anularPedidoHistorica is the matching call for the historical
	 * check.
	 */
	public TarjetaBean anularPedido(String numeroTarjeta, ArrayList listaArticulo, String numeroPedido, Double saldoRedimido, String fechaPedido, Double importePedido, String idEmpleado){
		
		String productos = pGetCadenaDeList(listaArticulo);
		
		try{
			StSaleReturn stSaleReturn = webServiceClientPuntos.
					setSaleReturn(webServiceClientPuntos
					.getFormatoDocIdentidad(numeroTarjeta), 
							idLocal, 
							idCaja, 
							idEmpleado, 
							tarjetaBean.getIdTransaccion(), 
							productos, 
							saldoRedimido, 
							numeroPedido, 
							fechaPedido, 
							importePedido);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stSaleReturn.getErrorid();
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
					tarjetaBean.setEstadoTarjeta(stSaleReturn.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}

			tarjetaBean.setMensaje(stSaleReturn.getMessage());
			tarjetaBean.setEstadoOperacion(stSaleReturn.getErrorid());	
			tarjetaBean.setNumeroAutororizacion(stSaleReturn.getSaleauthnumber());
			tarjetaBean.setIdTransaccion(stSaleReturn.getTransactionid());
		
		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());	
		}
		
		return tarjetaBean;
	}
	
	/**
	 * Because it delegates to validarTarjetaAsociada, it also opens an init transaction whose bean
	 * can feed obtenerCotizacion.
	 */
	public TarjetaBean consultarSaldo(String numeroTarjeta, String idEmpleado){
		tarjetaBean = validarTarjetaAsociada(numeroTarjeta, idEmpleado);
		return tarjetaBean;
	}	
	
	/**
	 * Reverses a sale identified by the caller's transaction id, authorization number and order
	 * number, independently of tarjetaBean's previous contents.
	 */
	public TarjetaBean eliminarPedido(String numeroTarjeta, String idTransaccion, String numeroAutorizacion, String numeroPedido,  String idEmpleado){	
		tarjetaBean = new TarjetaBean();
		
		try{
			StSaleReverse stSaleReverse = webServiceClientPuntos.saleReverse(webServiceClientPuntos
					.getFormatoDocIdentidad(numeroTarjeta), 
					idLocal, 
					idCaja, 
					idEmpleado,
					idTransaccion,
					numeroAutorizacion,
					numeroPedido);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stSaleReverse.getErrorid();	
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
					tarjetaBean.setEstadoTarjeta(stSaleReverse.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}
			
			tarjetaBean.setMensaje(stSaleReverse.getMessage());
			tarjetaBean.setEstadoOperacion(stSaleReverse.getErrorid());
			tarjetaBean.setNumeroAutororizacion(stSaleReverse.getSaleauthnumber());
			tarjetaBean.setIdTransaccion(stSaleReverse.getTransactionid());

		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());	
		}
		return tarjetaBean;
	}
	
	/**
	 * Sends "BLOCK" as both the data type and the value through setCardData. The card number is
	 * stored as the caller gave it, not as returned.
	 */
	public TarjetaBean bloquearTarjeta(String numeroTarjeta, String idEmpleado){
		tarjetaBean = new TarjetaBean();
		
		try{
			StsetCardData stsetCardData = webServiceClientPuntos.setCardData(webServiceClientPuntos
					.getFormatoDocIdentidad(numeroTarjeta), 
					"BLOCK", 
					"BLOCK", 
					idLocal, 
					idCaja, 
					idEmpleado);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stsetCardData.getErrorid();

			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
					tarjetaBean.setEstadoTarjeta(stsetCardData.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}
			
			tarjetaBean.setNumeroTarjeta(numeroTarjeta);
			tarjetaBean.setMensaje(stsetCardData.getMessage());
			tarjetaBean.setEstadoOperacion(stsetCardData.getErrorid());
			tarjetaBean.setIdTransaccion(stsetCardData.getTransactionid());
		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());	
		}
		return tarjetaBean;
	}
	
	/**
	 * Makes no service call and builds a success result locally: DNI "0" and a message ending in
	 * the program code. The catch is reached only if formatting the card number throws.
	 */
	public TarjetaBean DesafiliarProgramaX1(String numeroTarjeta, String codPrograma, String idEmpleado){
		tarjetaBean = new TarjetaBean();
		
		try{
			tarjetaBean.setNumeroTarjeta(webServiceClientPuntos.getFormatoDocIdentidad(numeroTarjeta));
			tarjetaBean.setDni("0");
			
			tarjetaBean.setMensaje("cliente desafiliado con exito="+codPrograma);
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.EXITO);

		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());
		}
		return tarjetaBean;
	}
	
	
	/**
	 * Same flow and state rule as validarAnulacion, against the historical-sales check.
	 */
	public TarjetaBean validarAnulacionHistorica(String numeroTarjeta, String idTransaccion, String numeroAutorizacion, ArrayList listaArticulo, String idEmpleado){
		String productos = pGetCadenaDeList(listaArticulo);
		tarjetaBean = new TarjetaBean();
		try{
			StcheckSaleReturnHistorical stcheckSaleReturnHistorical = webServiceClientPuntos.checkSaleReturnHistorical(webServiceClientPuntos
								.getFormatoDocIdentidad(numeroTarjeta),  
								idLocal, 
								idCaja, 
								idEmpleado,
								idTransaccion,
								numeroAutorizacion,
								productos);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stcheckSaleReturnHistorical.getErrorid();
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
							tarjetaBean.setEstadoTarjeta(stcheckSaleReturnHistorical.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}
			tarjetaBean.setNumeroAutororizacion(stcheckSaleReturnHistorical.getSaleauthnumber());
			tarjetaBean.setIdTransaccion(stcheckSaleReturnHistorical.getTransactionid());
			tarjetaBean.setMensaje(stcheckSaleReturnHistorical.getMessage());
			tarjetaBean.setEstadoOperacion(stcheckSaleReturnHistorical.getErrorid());
		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());			
		}
		return tarjetaBean;
	}
	
	/**
	 * Like anularPedido, takes the transaction id from tarjetaBean, normally as left by
	 * validarAnulacionHistorica.
	 */
	public TarjetaBean anularPedidoHistorica(String numeroTarjeta, ArrayList listaArticulo, String numeroPedido, Double saldoRedimido, String fechaPedido, Double importePedido, String idEmpleado){
		String productos = pGetCadenaDeList(listaArticulo);
		
		try{
			StSaleReturnHistorical stSaleReturnHistorical = webServiceClientPuntos.setSaleReturnHistorical(webServiceClientPuntos
							.getFormatoDocIdentidad(numeroTarjeta),
							idLocal, 
							idCaja, 
							idEmpleado, 
							tarjetaBean.getIdTransaccion(), 
							productos, 
							saldoRedimido, 
							numeroPedido, 
							fechaPedido, 
							importePedido);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stSaleReturnHistorical.getErrorid();
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
					tarjetaBean.setEstadoTarjeta(stSaleReturnHistorical.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}

			tarjetaBean.setMensaje(stSaleReturnHistorical.getMessage());
			tarjetaBean.setEstadoOperacion(stSaleReturnHistorical.getErrorid());	
			tarjetaBean.setNumeroAutororizacion(stSaleReturnHistorical.getSaleauthnumber());
			tarjetaBean.setIdTransaccion(stSaleReturnHistorical.getTransactionid());
		
		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());	
		}
		
		return tarjetaBean;
	}
	
/**
 * Historical counterpart of eliminarPedido, with the same parameters and result mapping.
 */
public TarjetaBean eliminarPedidoHistorica(String numeroTarjeta, String idTransaccion, String numeroAutorizacion, String numeroPedido,  String idEmpleado){	
		tarjetaBean = new TarjetaBean();		
		try{
			StSaleReverseHistorical stSaleReverseHistorical = webServiceClientPuntos.saleReverseHistorical(webServiceClientPuntos
					.getFormatoDocIdentidad(numeroTarjeta), 
					idLocal, 
					idCaja, 
					idEmpleado,
					idTransaccion,
					numeroAutorizacion,
					numeroPedido);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stSaleReverseHistorical.getErrorid();	
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
					tarjetaBean.setEstadoTarjeta(stSaleReverseHistorical.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}
			
			tarjetaBean.setMensaje(stSaleReverseHistorical.getMessage());
			tarjetaBean.setEstadoOperacion(stSaleReverseHistorical.getErrorid());
			tarjetaBean.setNumeroAutororizacion(stSaleReverseHistorical.getSaleauthnumber());
			tarjetaBean.setIdTransaccion(stSaleReverseHistorical.getTransactionid());

		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());	
		}
		return tarjetaBean;
	}

	/**
	 * Uses setCardData with "RESETPOINTS" and value "0"; the result is mapped like
	 * bloquearTarjeta.
	 */
	public TarjetaBean reiniciarPuntos(String numeroTarjeta, String idEmpleado) {
		tarjetaBean = new TarjetaBean();		
		try{
			StsetCardData stsetCardData = webServiceClientPuntos.setCardData(webServiceClientPuntos
					.getFormatoDocIdentidad(numeroTarjeta), 
					"RESETPOINTS",
					"0",
					idLocal, 
					idCaja, 
					idEmpleado);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			String estado = stsetCardData.getErrorid();
			if(estado.equals(ZalreDexConstante.EstadoTarjeta.INVALIDA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.INACTIVA) ||
					estado.equals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA)){
					tarjetaBean.setEstadoTarjeta(stsetCardData.getErrorid());
			}else if(estado.equals(ZalreDexConstante.EXITO)){
				tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.ACTIVA);
			}
			
			tarjetaBean.setNumeroTarjeta(numeroTarjeta);
			tarjetaBean.setMensaje(stsetCardData.getMessage());
			tarjetaBean.setEstadoOperacion(stsetCardData.getErrorid());
			tarjetaBean.setIdTransaccion(stsetCardData.getTransactionid());
		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());	
		}
		return tarjetaBean;
	}

	public TarjetaBean validarAnulacionGeneral(String numeroTarjeta,String idTransaccion,String numeroAutorizacion,ArrayList listaArticulo,String idEmpleado) {
		tarjetaBean = new TarjetaBean();
		// If the sale is not found among current sales, retry against historical ones
		try{
			tarjetaBean = validarAnulacion(numeroTarjeta, idTransaccion, numeroAutorizacion, listaArticulo, idEmpleado);			
			// Only VAL_ANUL_VTA_NO_EXISTE triggers the historical retry. A NO_CONEXION_ORBIS
			// result from the first check is returned without retrying, because validarAnulacion
			// already catches its own exceptions.
			if(ZalreDexConstante.VAL_ANUL_VTA_NO_EXISTE.equals(tarjetaBean.getEstadoOperacion())){
				tarjetaBean = validarAnulacionHistorica(numeroTarjeta, idTransaccion, numeroAutorizacion, listaArticulo, idEmpleado);
			}			
		}catch(Exception e){
			log.info(e.getMessage());
			tarjetaBean.setIdTransaccion("0");
			tarjetaBean.setEstadoOperacion(ZalreDexConstante.NO_CONEXION_ORBIS);
			tarjetaBean.setEstadoTarjeta(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO);
			tarjetaBean.setMensaje(e.getMessage());			
		}
		return tarjetaBean;
	}
	
	/**
	 * Returns the afiliado field as left by the last obtenerDatosAfiliadoSinTarjeta call; it can
	 * be null if that lookup failed.
	 */
	public Afiliado logeoUsuario(String usuario, String clave){
		return this.afiliado;
	}
	
	// Joins the first element of each inner list, separated by "|"
	public String pGetCadenaDeList(ArrayList vLista){
		  String vValor = "";
		  for (int i = 0; i<vLista.size(); i++){
			 if(i+1 == vLista.size()){
				vValor += ((ArrayList)vLista.get(i)).get(0);
			 }else{
				vValor += ((ArrayList)vLista.get(i)).get(0) + "|";
			 }	
		  }   

		  return vValor;
	}

	/**
	 * This is the translated store code when the constructor's lookup succeeded.
	 */
	public String getIdLocal() {
		return idLocal;
	}

	public String getIdCaja() {
		return idCaja;
	}

	public String getIdEmpleado() {
		return idEmpleado;
	}

	public String getCodigoAutorizacion() {
		return codigoAutorizacion;
	}
	
}
