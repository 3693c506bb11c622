// Stand-in del servicio de puntos (no es el servicio real), para pruebas y ejemplo locales.
package zalredex.simulador;

import https.mifarmaws01_orbisfarma_com.ArrayOfStAffiliationSearch;
import https.mifarmaws01_orbisfarma_com.ArrayOfStCardAffiliation;
import https.mifarmaws01_orbisfarma_com.ArrayOfStSaleReturn;
import https.mifarmaws01_orbisfarma_com.ArrayOfStSaleReturnHistorical;
import https.mifarmaws01_orbisfarma_com.ArrayOfStSaleReverse;
import https.mifarmaws01_orbisfarma_com.ArrayOfStSaleReverseHistorical;
import https.mifarmaws01_orbisfarma_com.ArrayOfStTransactionInit;
import https.mifarmaws01_orbisfarma_com.ArrayOfStTransactionQuote;
import https.mifarmaws01_orbisfarma_com.ArrayOfStTransactionSale;
import https.mifarmaws01_orbisfarma_com.ArrayOfStTransactionSaleOffline;
import https.mifarmaws01_orbisfarma_com.ArrayOfStTransactionUpdate;
import https.mifarmaws01_orbisfarma_com.ArrayOfStcheckSaleReturn;
import https.mifarmaws01_orbisfarma_com.ArrayOfStcheckSaleReturnHistorical;
import https.mifarmaws01_orbisfarma_com.ArrayOfStsetCardData;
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
import https.mifarmaws01_orbisfarma_com.TransaccionSoap;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import zalredex.util.ZalreDexConstante;

/**
 * STAND-IN del servicio de puntos, no el servicio real: implementa el puerto TransaccionSoap generado
 * del WSDL y lo publica en http://127.0.0.1:PUERTO/Transaccion.asmx, con tarjetas, transacciones y
 * ventas en memoria. Errores (de ZalreDexConstante): KEY_ORBIS clave ajena, EstadoTarjeta.INVALIDA tarjeta
 * desconocida, EXITO exito.
 * Uso: TransaccionSimulada PUERTO CLAVE
 */
@WebService(serviceName = "Transaccion", portName = "TransaccionSoap",
		targetNamespace = "https://mifarmaws01.orbisfarma.com/",
		endpointInterface = "https.mifarmaws01_orbisfarma_com.TransaccionSoap",
		wsdlLocation = "wsdl/Transaccion.wsdl")
public class TransaccionSimulada implements TransaccionSoap {

	private static class Tarjeta {
		String numero;
		String cuenta;
		Map<String, String> datos;
		BigDecimal saldo = BigDecimal.ZERO;
		BigDecimal canjeado = BigDecimal.ZERO;
		boolean bloqueada;
		List<Venta> ventas = new ArrayList<>();
	}

	private static class Venta {
		String autorizacion;
		String transaccion;
		List<String> codigos;
		String factura;
		String fecha;
		BigDecimal importe;
		BigDecimal canje;
		BigDecimal ganados;
		// Devuelta o extornada
		boolean cerrada;
	}

	private final String clave;
	private final Map<String, Tarjeta> tarjetas = new LinkedHashMap<>();
	// Items bonificados de cada transaccion abierta
	private final Map<String, List<String>> bonificados = new HashMap<>();
	private int secuencia;

	public TransaccionSimulada(String clave) {
		this.clave = clave;
	}

	public static Endpoint publicar(int puerto, String clave) {
		return Endpoint.publish("http://127.0.0.1:" + puerto + "/Transaccion.asmx", new TransaccionSimulada(clave));
	}

	public static void main(String[] args) {
		publicar(Integer.parseInt(args[0]), args[1]);
		System.out.println("Servicio de puntos simulado en http://127.0.0.1:" + args[0] + "/Transaccion.asmx?WSDL");
	}

	private String nuevoId() {
		return String.valueOf(++secuencia);
	}

	private static String texto(BigDecimal n) {
		return n.stripTrailingZeros().toPlainString();
	}

	private static BigDecimal entero(String importe) {
		return new BigDecimal(importe.trim()).setScale(0, RoundingMode.DOWN);
	}

	private static List<String> partes(String items) {
		return items == null || items.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items.split("\\|")));
	}

	private static String codigo(String item) {
		return item.split(",")[0].trim();
	}

	// Una lista vacia no se envia
	private static String unir(List<String> items) {
		return items.isEmpty() ? null : String.join("|", items);
	}

	private static Map<String, String> campos(String nombres, String... valores) {
		Map<String, String> m = new HashMap<>();
		String[] n = nombres.split(" ");
		for (int i = 0; i < n.length; i++) {
			m.put(n[i], valores[i] == null ? "" : valores[i]);
		}
		return m;
	}

	/**
	 * Copia cada campo al setter del mismo nombre del tipo St; los que el tipo no tiene se omiten.
	 */
	private static <T> T llenar(T st, Map<String, String> campos) {
		for (Method m : st.getClass().getMethods()) {
			String campo = m.getName().substring(3).toLowerCase();
			if (m.getName().startsWith("set") && campos.containsKey(campo)) {
				try {
					m.invoke(st, campos.get(campo));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return st;
	}

	private static Map<String, String> resultado(Map<String, String> r, String error, String mensaje) {
		r.put("errorid", error);
		r.put("message", mensaje);
		return r;
	}

	private static boolean exito(Map<String, String> r) {
		return ZalreDexConstante.EXITO.equals(r.get("errorid"));
	}

	/**
	 * Campos de toda respuesta: los de la tarjeta, o el numero pedido, "" y "0" si no la tiene.
	 */
	private Map<String, String> respuesta(Tarjeta t, String numero, String key) {
		Map<String, String> r = new HashMap<>();
		r.put("cardnumber", t == null ? numero : t.numero);
		r.put("accountnumber", t == null ? "" : t.cuenta);
		r.put("cardbalance", t == null ? "0" : texto(t.saldo));
		if (!clave.equals(key)) {
			return resultado(r, ZalreDexConstante.KEY_ORBIS, "Clave no valida");
		}
		if (t == null) {
			return resultado(r, ZalreDexConstante.EstadoTarjeta.INVALIDA, "Tarjeta no registrada");
		}
		return resultado(r, ZalreDexConstante.EXITO, "Operacion correcta");
	}

	/**
	 * Venta de la tarjeta que cumple la condicion, entre las del mes en curso o entre las historicas.
	 * Si no la hay, o ya se devolvio o anulo, da null y deja en r el error VAL_ANUL_VTA_NO_EXISTE o
	 * codigoCerrada.
	 */
	private static Venta ventaAbierta(Map<String, String> r, Tarjeta t, boolean historica, Predicate<Venta> condicion,
			String codigoCerrada) {
		if (!exito(r)) {
			return null;
		}
		String mes = new SimpleDateFormat("yyyyMM").format(new Date());
		Venta venta = t.ventas.stream().filter(v -> v.fecha.startsWith(mes) != historica && condicion.test(v))
				.findFirst().orElse(null);
		if (venta == null) {
			resultado(r, ZalreDexConstante.VAL_ANUL_VTA_NO_EXISTE, "Venta no encontrada");
		} else if (venta.cerrada) {
			resultado(r, codigoCerrada, "Venta ya devuelta o anulada");
		}
		return exito(r) ? venta : null;
	}

	private Map<String, String> afiliar(String numero, Map<String, String> datos, String key) {
		Map<String, String> r = respuesta(tarjetas.get(numero), numero, key);
		if (ZalreDexConstante.KEY_ORBIS.equals(r.get("errorid"))) {
			return r;
		}
		if (tarjetas.containsKey(numero)) {
			return resultado(r, ZalreDexConstante.YA_EXISTE_REGISTRO_TARJETA, "La tarjeta ya esta registrada");
		}
		Tarjeta t = new Tarjeta();
		t.numero = numero;
		t.cuenta = datos.get("accountnumber");
		t.datos = datos;
		tarjetas.put(numero, t);
		r = respuesta(t, numero, key);
		r.put("transactionid", nuevoId());
		r.put("transactiondate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		return r;
	}

	private Map<String, String> buscar(String cuenta, String key) {
		List<Tarjeta> tarjetasCuenta = tarjetas.values().stream().filter(t -> t.cuenta.equals(cuenta))
				.collect(Collectors.toList());
		Tarjeta t = tarjetasCuenta.isEmpty() ? null : tarjetasCuenta.get(0);
		Map<String, String> r = respuesta(t, cuenta, key);
		if (!exito(r)) {
			return r;
		}
		r.putAll(t.datos);
		r.put("cardemail", t.datos.get("cardemail").isEmpty() ? "0" : t.datos.get("cardemail"));
		r.put("cardphone", t.datos.get("cardphone").isEmpty() ? "0" : t.datos.get("cardphone"));
		r.put("cardrelated", unir(tarjetasCuenta.stream().skip(1).map(c -> c.numero).collect(Collectors.toList())));
		return r;
	}

	private Map<String, String> iniciar(String numero, String key) {
		Tarjeta t = tarjetas.get(numero);
		Map<String, String> r = respuesta(t, numero, key);
		r.put("carditems", "");
		if (exito(r) && t.bloqueada) {
			resultado(r, ZalreDexConstante.EstadoTarjeta.BLOQUEADA, "Tarjeta bloqueada");
		}
		if (!exito(r)) {
			return r;
		}
		String id = nuevoId();
		bonificados.put(id, new ArrayList<>());
		r.put("transactionid", id);
		r.put("cardname", t.datos.get("cardname"));
		String comprados = t.ventas.stream().flatMap(v -> v.codigos.stream()).distinct().collect(Collectors.joining(","));
		r.put("carditems", "ACTIVE|" + comprados + "||" + texto(t.canjeado));
		return r;
	}

	/**
	 * Cotizar (rechazados null) da un item bonificado por cada dos comprados; actualizar quita de la
	 * transaccion los bonificados cuyo codigo esta entre los items rechazados.
	 */
	private Map<String, String> bonificar(String numero, String transaccion, String items, String rechazados, String key) {
		Tarjeta t = tarjetas.get(numero);
		Map<String, String> r = respuesta(t, numero, key);
		if (!exito(r)) {
			return r;
		}
		List<String> bonos = bonificados.get(transaccion);
		if (bonos == null) {
			return resultado(r, ZalreDexConstante.PARAMETRO_INCORRECTO, "Transaccion no iniciada");
		}
		if (rechazados == null) {
			bonos.clear();
			for (String item : partes(items)) {
				int unidades = Integer.parseInt(item.split(",")[1].trim()) / 2;
				if (unidades > 0) {
					bonos.add(codigo(item) + "," + unidades);
				}
			}
			r.put("transactionbalance", texto(t.saldo));
		} else {
			List<String> codigos = partes(rechazados).stream().map(TransaccionSimulada::codigo).collect(Collectors.toList());
			bonos.removeIf(b -> codigos.contains(codigo(b)));
		}
		r.put("transactionid", transaccion);
		r.put("transactionitems", unir(bonos));
		return r;
	}

	private Map<String, String> vender(String numero, String transaccion, String items, String canje, String factura,
			String fecha, String importe, String key, boolean offline) {
		Tarjeta t = tarjetas.get(numero);
		Map<String, String> r = respuesta(t, numero, key);
		if (!exito(r)) {
			return r;
		}
		if (tarjetas.values().stream().flatMap(c -> c.ventas.stream()).anyMatch(v -> v.factura.equals(factura))) {
			return resultado(r, ZalreDexConstante.VENTA_YA_ENVIADA, "Venta ya enviada");
		}
		BigDecimal retiro = new BigDecimal(canje.trim());
		if (retiro.compareTo(t.saldo) > 0) {
			return resultado(r, ZalreDexConstante.MONTO_REDENCION_SUPERIOR_MONTO_MINIMO_REDIME, "Canje mayor al saldo");
		}
		if (offline && (transaccion == null || transaccion.isEmpty())) {
			transaccion = nuevoId();
			bonificados.put(transaccion, new ArrayList<>());
		}
		Venta v = new Venta();
		v.autorizacion = nuevoId();
		v.transaccion = transaccion;
		v.codigos = partes(items).stream().map(TransaccionSimulada::codigo).collect(Collectors.toList());
		v.factura = factura;
		v.fecha = fecha;
		v.importe = new BigDecimal(importe.trim());
		v.canje = retiro;
		v.ganados = entero(importe);
		t.ventas.add(v);
		t.saldo = t.saldo.subtract(retiro).add(v.ganados);
		t.canjeado = t.canjeado.add(retiro);
		r.put("transactionid", transaccion);
		r.put("saleauthnumber", v.autorizacion);
		r.put("cardbalance", texto(t.saldo));
		return r;
	}

	private Map<String, String> verificarDevolucion(String numero, String autorizacion, String key, boolean historica) {
		Tarjeta t = tarjetas.get(numero);
		Map<String, String> r = respuesta(t, numero, key);
		Venta v = ventaAbierta(r, t, historica, x -> x.autorizacion.equals(autorizacion),
				ZalreDexConstante.DEVOLUCION_YA_APLICADA);
		if (v == null) {
			return r;
		}
		r.put("transactionid", v.transaccion);
		r.put("saleauthnumber", v.autorizacion);
		return r;
	}

	private Map<String, String> devolver(String numero, String transaccion, String canje, String importe, String key,
			boolean historica) {
		Tarjeta t = tarjetas.get(numero);
		Map<String, String> r = respuesta(t, numero, key);
		Venta v = ventaAbierta(r, t, historica, x -> Objects.equals(x.transaccion, transaccion),
				ZalreDexConstante.DEVOLUCION_YA_APLICADA);
		if (v == null) {
			return r;
		}
		BigDecimal retiro = new BigDecimal(canje.trim());
		t.saldo = t.saldo.subtract(entero(importe)).add(retiro);
		t.canjeado = t.canjeado.subtract(retiro);
		v.cerrada = true;
		r.put("transactionid", v.transaccion);
		r.put("saleauthnumber", nuevoId());
		r.put("cardbalance", texto(t.saldo));
		return r;
	}

	private Map<String, String> extornar(String numero, String autorizacion, String key, boolean historica) {
		Tarjeta t = tarjetas.get(numero);
		Map<String, String> r = respuesta(t, numero, key);
		Venta v = ventaAbierta(r, t, historica, x -> x.autorizacion.equals(autorizacion),
				ZalreDexConstante.NUMERO_YA_APLICADA);
		if (v == null) {
			return r;
		}
		t.saldo = t.saldo.subtract(v.ganados).add(v.canje);
		t.canjeado = t.canjeado.subtract(v.canje);
		v.cerrada = true;
		r.put("transactionid", v.transaccion);
		r.put("saleauthnumber", v.autorizacion);
		return r;
	}

	private Map<String, String> cambiarDato(String numero, String dato, String valor, String key) {
		Tarjeta t = tarjetas.get(numero);
		Map<String, String> r = respuesta(t, numero, key);
		r.put("carddata", dato);
		r.put("carddatavalue", valor);
		if (!exito(r)) {
			return r;
		}
		r.put("cardname", t.datos.get("cardname"));
		if ("BLOCK".equals(dato)) {
			t.bloqueada = true;
		} else if ("RESETPOINTS".equals(dato)) {
			t.saldo = new BigDecimal(valor.trim());
		} else {
			return resultado(r, ZalreDexConstante.PARAMETRO_INCORRECTO, "Dato de tarjeta no reconocido");
		}
		return r;
	}

	@Override
	public ArrayOfStCardAffiliation setCardAffiliation(String cardnumber, String storeid, String posid,
			String employeeid, String accountnumber, String cardname, String cardlastname, String cardbirthdate,
			String cardgender, String carddoctor, String cardcontactpreferences, String cardemail, String cardphone,
			String cardcellphone, String cardaddress, String cardfields, String key) {
		Map<String, String> datos = campos("accountnumber cardname cardlastname cardbirthdate cardgender carddoctor "
				+ "cardcontactpreferences cardemail cardphone cardcellphone cardaddress cardfields", accountnumber,
				cardname, cardlastname, cardbirthdate, cardgender, carddoctor, cardcontactpreferences, cardemail,
				cardphone, cardcellphone, cardaddress, cardfields);
		ArrayOfStCardAffiliation r = new ArrayOfStCardAffiliation();
		r.getStCardAffiliation().add(llenar(new StCardAffiliation(), afiliar(cardnumber, datos, key)));
		return r;
	}

	@Override
	public ArrayOfStAffiliationSearch getAffiliationSearch(String accountnumber, String storeid, String posid,
			String employeeid, String key) {
		ArrayOfStAffiliationSearch r = new ArrayOfStAffiliationSearch();
		r.getStAffiliationSearch().add(llenar(new StAffiliationSearch(), buscar(accountnumber, key)));
		return r;
	}

	@Override
	public ArrayOfStTransactionInit setTransactionInit(String cardnumber, String storeid, String posid,
			String employeeid, String key) {
		ArrayOfStTransactionInit r = new ArrayOfStTransactionInit();
		r.getStTransactionInit().add(llenar(new StTransactionInit(), iniciar(cardnumber, key)));
		return r;
	}

	@Override
	public ArrayOfStTransactionQuote setTransactionQuote(String cardnumber, String storeid, String posid,
			String employeeid, String transactionid, String transactionitems, String key) {
		ArrayOfStTransactionQuote r = new ArrayOfStTransactionQuote();
		r.getStTransactionQuote().add(llenar(new StTransactionQuote(),
				bonificar(cardnumber, transactionid, transactionitems, null, key)));
		return r;
	}

	@Override
	public ArrayOfStTransactionUpdate setTransactionUpdate(String cardnumber, String storeid, String posid,
			String employeeid, String transactionid, String transactionitems, String key) {
		ArrayOfStTransactionUpdate r = new ArrayOfStTransactionUpdate();
		r.getStTransactionUpdate().add(llenar(new StTransactionUpdate(),
				bonificar(cardnumber, transactionid, null, transactionitems == null ? "" : transactionitems, key)));
		return r;
	}

	@Override
	public ArrayOfStTransactionSale setTransactionSale(String cardnumber, String storeid, String posid,
			String employeeid, String transactionid, String transactionitems, String transactionwithdrawal,
			String invoicenumber, String invoicedate, String invoiceamount, String key) {
		ArrayOfStTransactionSale r = new ArrayOfStTransactionSale();
		r.getStTransactionSale().add(llenar(new StTransactionSale(), vender(cardnumber, transactionid,
				transactionitems, transactionwithdrawal, invoicenumber, invoicedate, invoiceamount, key, false)));
		return r;
	}

	@Override
	public ArrayOfStTransactionSaleOffline setTransactionSaleOffline(String cardnumber, String storeid, String posid,
			String employeeid, String transactionid, String transactionitems, String transactionwithdrawal,
			String invoicenumber, String invoicedate, String invoiceamount, String key) {
		ArrayOfStTransactionSaleOffline r = new ArrayOfStTransactionSaleOffline();
		r.getStTransactionSaleOffline().add(llenar(new StTransactionSaleOffline(), vender(cardnumber, transactionid,
				transactionitems, transactionwithdrawal, invoicenumber, invoicedate, invoiceamount, key, true)));
		return r;
	}

	@Override
	public ArrayOfStcheckSaleReturn checkSaleReturn(String cardnumber, String storeid, String posid,
			String employeeid, String transactionid, String saleauthnumber, String transactionitems, String key) {
		ArrayOfStcheckSaleReturn r = new ArrayOfStcheckSaleReturn();
		r.getStcheckSaleReturn().add(llenar(new StcheckSaleReturn(),
				verificarDevolucion(cardnumber, saleauthnumber, key, false)));
		return r;
	}

	@Override
	public ArrayOfStSaleReturn setSaleReturn(String cardnumber, String storeid, String posid, String employeeid,
			String transactionid, String transactionitems, String transactionwithdrawal, String invoicenumber,
			String invoicedate, String invoiceamount, String key) {
		ArrayOfStSaleReturn r = new ArrayOfStSaleReturn();
		r.getStSaleReturn().add(llenar(new StSaleReturn(),
				devolver(cardnumber, transactionid, transactionwithdrawal, invoiceamount, key, false)));
		return r;
	}

	@Override
	public ArrayOfStSaleReverse setSaleReverse(String cardnumber, String storeid, String posid, String employeeid,
			String transactionid, String saleauthnumber, String invoicenumber, String key) {
		ArrayOfStSaleReverse r = new ArrayOfStSaleReverse();
		r.getStSaleReverse().add(llenar(new StSaleReverse(), extornar(cardnumber, saleauthnumber, key, false)));
		return r;
	}

	@Override
	public ArrayOfStsetCardData setCardData(String cardnumber, String carddata, String carddatavalue, String storeid,
			String posid, String employeeid, String key) {
		ArrayOfStsetCardData r = new ArrayOfStsetCardData();
		r.getStsetCardData().add(llenar(new StsetCardData(), cambiarDato(cardnumber, carddata, carddatavalue, key)));
		return r;
	}

	@Override
	public ArrayOfStcheckSaleReturnHistorical checkSaleReturnHistorical(String cardnumber, String storeid,
			String posid, String employeeid, String transactionid, String saleauthnumber, String transactionitems,
			String key) {
		ArrayOfStcheckSaleReturnHistorical r = new ArrayOfStcheckSaleReturnHistorical();
		r.getStcheckSaleReturnHistorical().add(llenar(new StcheckSaleReturnHistorical(),
				verificarDevolucion(cardnumber, saleauthnumber, key, true)));
		return r;
	}

	@Override
	public ArrayOfStSaleReturnHistorical setSaleReturnHistorical(String cardnumber, String storeid, String posid,
			String employeeid, String transactionid, String transactionitems, String transactionwithdrawal,
			String invoicenumber, String invoicedate, String invoiceamount, String key) {
		ArrayOfStSaleReturnHistorical r = new ArrayOfStSaleReturnHistorical();
		r.getStSaleReturnHistorical().add(llenar(new StSaleReturnHistorical(),
				devolver(cardnumber, transactionid, transactionwithdrawal, invoiceamount, key, true)));
		return r;
	}

	@Override
	public ArrayOfStSaleReverseHistorical setSaleReverseHistorical(String cardnumber, String storeid, String posid,
			String employeeid, String transactionid, String saleauthnumber, String invoicenumber, String key) {
		ArrayOfStSaleReverseHistorical r = new ArrayOfStSaleReverseHistorical();
		r.getStSaleReverseHistorical().add(llenar(new StSaleReverseHistorical(),
				extornar(cardnumber, saleauthnumber, key, true)));
		return r;
	}
}
