/*
 * Wraps a SOAP loyalty-points service. Each public operation fills a shared Operacion record with
 * company, store, card and employee data. It then builds a comma-separated key=value summary of
 * its inputs and calls the matching method on the port built in the constructor. From the response
 * it summarizes the first element of the returned list, stores that summary with the element's
 * transaction id and error id through BDZalreDex.insertarLogOperacion, and returns that element.
 * Service exceptions reach the caller, while failures writing the record are only printed. Helper
 * methods at the end convert identity documents, surnames and dates between local and service
 * formats.
 */
package zalredex.ws;

import zalredex.bean.Afiliado;
import zalredex.bean.Operacion;
import zalredex.util.BDZalreDex;
import zalredex.util.ZalreDexConstante;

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
import https.mifarmaws01_orbisfarma_com.Transaccion;
import https.mifarmaws01_orbisfarma_com.TransaccionSoap;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.ws.BindingProvider;

import mifarma.common.FarmaVariables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceClientPuntos {	

	/**
	 * Port obtained in the constructor; it stays null when building the service fails, and every
	 * operation then throws NullPointerException at its soap call.
	 */
	TransaccionSoap soap=null;
	/**
	 * Sent as the last argument of every service call; summaries stored in the record show it as
	 * **** instead, and setCardAffiliation leaves it out of its summary entirely.
	 */
	String key_orbis="";
	/**
	 * Single log record reused by every operation on this instance. Each method overwrites only
	 * the fields it sets, so the others (document, order number, authorization number, date,
	 * transaction id) keep whatever an earlier call left. A call whose response list is null
	 * changes the record's input fields but writes no row.
	 */
	Operacion bitacora=new Operacion();
	
	private static final Logger log = LoggerFactory.getLogger(WebServiceClientPuntos.class);	
	
	/**
	 * The same timeout value goes into both the connect and the request entries of the request
	 * context. Its unit is whatever the property named by each ZalreDexConstante key expects.
	 */
	public WebServiceClientPuntos(String url,String key,Integer timeout)
	{
		// If the URL does not parse, the stack trace is printed and wsdlLocation stays null;
		// construction goes on and hands null to Transaccion.
		URL wsdlLocation=null;
		try {
			wsdlLocation = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		try {			
			// Any exception while creating the service or its port is reduced to a message on
			// stderr, so a constructed client may have no usable port.
			Transaccion service = new Transaccion(wsdlLocation);
			soap = service.getTransaccionSoap();
			((BindingProvider)soap).getRequestContext().put(ZalreDexConstante.TIMEOUT_CONNECT, timeout);
			((BindingProvider)soap).getRequestContext().put(ZalreDexConstante.TIMEOUT_REQUEST, timeout);			
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}
		// Assigned after both try blocks, so the key is kept even when the port could not be
		// created.
		key_orbis=key;
	}
		
	/**
	 * Registers a card for an affiliate. The affiliate's fields are normalized the same way for
	 * the summary and the call: the document goes through getFormatoDocIdentidad and apostrophes
	 * in the name become underscores. Surnames are joined by concatenaApellidos, the birth date
	 * goes through the getFormatearFecha overload matching its type, and gender and phone are
	 * trimmed. A null gender or phone throws NullPointerException before anything is sent, and a
	 * null document does so inside getFormatoDocIdentidad.
	 */
	public StCardAffiliation setCardAffiliation(String numeroTarjeta,String sucursal, String caja,
	        String idEmpleado, Afiliado afiliado) throws Exception
	{
		String cadenaInput="";
		// This summary only feeds the log and the stored row, never the service; the email is
		// concatenated untrimmed here, while the call below trims it.
		cadenaInput=",cardnumber="+numeroTarjeta+
				",accountnumber="+getFormatoDocIdentidad(afiliado.getDni())+
				",cardname="+remplazarCaracter(afiliado.getNombre(),"'","_")+
				",cardlastname="+concatenaApellidos(afiliado.getApParterno(),afiliado.getApMarterno())+
				",cardbirthdate="+getFormatearFecha(afiliado.getFechaNacimiento())+
				",cardgender="+afiliado.getGenero().trim()+				 				
				",carddoctor="+""+
				",cardcontactpreferences="+""+												
				",cardemail="+afiliado.getEmail()+
				",cardphone="+afiliado.getTelefono().trim()+
				",cardcellphone="+afiliado.getCelular()+
				",cardaddress="+afiliado.getDireccionNormalizada();
		
		// The input summary is written to the application log before the service call, so it
		// appears even when the call throws.
		log.info("setCardAffiliation cadenaInput--->"+cadenaInput);		
		
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);		
		// Only this method and getAffiliationSearch set the document field; the raw document is
		// stored, not the prefixed form sent to the service.
		bitacora.setVDocIdentidad_in(afiliado.getDni());
		bitacora.setVNumTarjeta_in(numeroTarjeta);	
		bitacora.setVEmpleado_id_in(idEmpleado);
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setCardAffiliation");
		// Stored summaries are cut to their first 500 characters, while the application log above
		// keeps the full text. A string of exactly 500 characters passes through substring
		// unchanged.
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0, 500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}		

		// Empty strings are sent in the doctor and contact-preference positions, matching the
		// summary, and once more just before the key. The email is trimmed here, so a null email
		// throws NullPointerException at this point.
		ArrayOfStCardAffiliation response=soap.setCardAffiliation(numeroTarjeta,
				sucursal,
				caja,
				idEmpleado,
				getFormatoDocIdentidad(afiliado.getDni()),
				remplazarCaracter(afiliado.getNombre(),"'","_"),
				concatenaApellidos(afiliado.getApParterno(),afiliado.getApMarterno()),
				getFormatearFecha(afiliado.getFechaNacimiento()),
				afiliado.getGenero().trim(),				
				"",				
				"",												
				afiliado.getEmail().trim(),
				afiliado.getTelefono().trim(),
				afiliado.getCelular(),
				afiliado.getDireccionNormalizada(),
				"",
				key_orbis);
		// Only the first element of the returned list is read. A null list skips the stored row
		// and returns null; an empty list makes get(0) throw IndexOutOfBoundsException.
		List<StCardAffiliation> stCardAffiliation=response.getStCardAffiliation();
		if(stCardAffiliation!=null)
		{
			String cadenaOutput="";
			cadenaOutput="transactionid="+stCardAffiliation.get(0).getTransactionid()+
					",cardnumber="+stCardAffiliation.get(0).getCardnumber()+
					",accountnumber="+stCardAffiliation.get(0).getAccountnumber()+
					",cardbalance="+stCardAffiliation.get(0).getCardbalance()+
					",errorid="+stCardAffiliation.get(0).getErrorid()+
					",message="+stCardAffiliation.get(0).getMessage();
			
			log.info("setCardAffiliation cadenaOutput--->"+cadenaOutput);
		
			// The transaction id is copied into the record only here, after a response arrives, so
			// a row always carries the id the service returned for this call.
			bitacora.setVTransaccionId_in(stCardAffiliation.get(0).getTransactionid());
			if(cadenaOutput.length()>=500)
			{
				bitacora.setVOutput(cadenaOutput.substring(0,500));
			}else
			{
				bitacora.setVOutput(cadenaOutput);
			}
			// The service's error id becomes the row's state, so rows are written for accepted and
			// rejected requests alike; the caller still has to read errorid on the returned
			// element.
			bitacora.setVEstado(stCardAffiliation.get(0).getErrorid());			
			// A failure inserting the row is printed and swallowed, so the service result is
			// returned whether or not the row was written.
			try {
				BDZalreDex.insertarLogOperacion(bitacora);
			}catch (Exception e) {
				log.info(e.getMessage());
				System.out.println(e.getMessage());
			}
			return stCardAffiliation.get(0);
		}
		return null;
	} 
	
	/**
	 * Looks up an affiliate by document. Unlike setCardAffiliation, the document is sent and
	 * stored exactly as given, without getFormatoDocIdentidad. The card number field is not set
	 * here, so the row carries the card number of the previous operation on this instance, if any.
	 */
	public StAffiliationSearch getAffiliationSearch(String docIdentidad,String sucursal, String caja,
			String idEmpleado) throws Exception
	{
		   bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		   bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		   bitacora.setCCodLocal_in(sucursal);
		   bitacora.setVDocIdentidad_in(docIdentidad);
		   bitacora.setVEmpleado_id_in(idEmpleado);
		   bitacora.setVTipoOperacion_in("WSORBIS");
		   bitacora.setVOperacion_in("getAffiliationSearch");
		   String cadenaInput="accountnumber="+docIdentidad+
				   ",storeid="+sucursal+
				   ",posid="+caja+
				   ",employeeid="+idEmpleado+
				   ",key_orbis=****";
		   // This input summary is stored whole, without the 500-character cut the other
		   // operations apply.
		   bitacora.setVInput_in(cadenaInput);		   
		   log.info("getAffiliationSearch cadenaOutput--->"+cadenaInput);
		   
		ArrayOfStAffiliationSearch response = soap.getAffiliationSearch(docIdentidad, sucursal, caja,
				idEmpleado, key_orbis);
		
		// Same first-element handling as setCardAffiliation: a null list returns null with no row,
		// an empty list throws.
		List<StAffiliationSearch> stAffiliationSearch=response.getStAffiliationSearch();
		if(stAffiliationSearch!=null)
		{
			String cadenaOutput="";						
			   
			// Seventeen key=value pairs, including address and free-form card fields, so long
			// records are the ones the 500-character cut below shortens.
			cadenaOutput="transactionid="+stAffiliationSearch.get(0).getTransactionid()+
					",cardnumber="+stAffiliationSearch.get(0).getCardnumber()+
					",accountnumber="+stAffiliationSearch.get(0).getAccountnumber()+
					",cardname="+stAffiliationSearch.get(0).getCardname()+
					",cardlastname="+stAffiliationSearch.get(0).getCardlastname()+
					",cardbirthdate="+stAffiliationSearch.get(0).getCardbirthdate()+
					",cardgender="+stAffiliationSearch.get(0).getCardgender()+
					",carddoctor="+stAffiliationSearch.get(0).getCarddoctor()+					
					",cardcontactpreferences="+stAffiliationSearch.get(0).getCardcontactpreferences()+					
					",cardemail="+stAffiliationSearch.get(0).getCardemail()+
					",cardphone="+stAffiliationSearch.get(0).getCardphone()+
					",cardcellphone="+stAffiliationSearch.get(0).getCardcellphone()+
					",cardaddress="+stAffiliationSearch.get(0).getCardaddress()+
					",cardrelated="+stAffiliationSearch.get(0).getCardrelated()+
					",cardfields="+stAffiliationSearch.get(0).getCardfields()+
					",errorid="+stAffiliationSearch.get(0).getErrorid()+
					",message="+stAffiliationSearch.get(0).getMessage();
			
			log.info("getAffiliationSearch cadenaOutput--->"+cadenaOutput);
			
			bitacora.setVTransaccionId_in(stAffiliationSearch.get(0).getTransactionid());
			if(cadenaOutput.length()>=500)
			{
				bitacora.setVOutput(cadenaOutput.substring(0,500));
			}else
			{
				bitacora.setVOutput(cadenaOutput);
			}
			bitacora.setVEstado(stAffiliationSearch.get(0).getErrorid());
			try {
				BDZalreDex.insertarLogOperacion(bitacora);
				}catch (Exception e) {
					log.info(e.getMessage());
					System.out.println(e.getMessage());
					}
						
			return stAffiliationSearch.get(0);
		}
		return null;
	} 
	
	/**
	 * Opens a points transaction for a card. The transaction id in the returned element is
	 * recorded in the row, but this class does not carry it forward; later operations take their
	 * idTransaccion from the caller.
	 */
	public StTransactionInit setTransactionInit(String numeroTarjeta,String sucursal, String caja, String idEmpleado) throws Exception
	{		
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);
		// Only this method sets the date field, as milliseconds since the epoch in decimal text.
		// Because the record is reused, later operations on the same instance store this same
		// value until setTransactionInit runs again.
		bitacora.setVFecha(new Date().getTime()+"");
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("stTransactionInit");
		// The input is stored whole, without the 500-character cut, and is not written to the
		// application log; only the output summary is.
		bitacora.setVInput_in("cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",key_orbis=****");
		
		ArrayOfStTransactionInit response=soap.setTransactionInit(numeroTarjeta,sucursal,caja,idEmpleado,key_orbis);
		List<StTransactionInit> stTransactionInit=response.getStTransactionInit();
		if(stTransactionInit!=null)
		{
			String cadenaOutput="";						
			
			cadenaOutput="transactionid="+stTransactionInit.get(0).getTransactionid()+
					",cardnumber="+stTransactionInit.get(0).getCardnumber()+
					",cardbalance="+stTransactionInit.get(0).getCardbalance()+
					",carditems="+stTransactionInit.get(0).getCarditems()+		
					",errorid="+stTransactionInit.get(0).getErrorid()+
					",message="+stTransactionInit.get(0).getMessage();
			
			log.info("setTransactionInit cadenaOutput--->"+cadenaOutput);
			
			bitacora.setVTransaccionId_in(stTransactionInit.get(0).getTransactionid());
			if(cadenaOutput.length()>=500)
			{
				bitacora.setVOutput(cadenaOutput.substring(0,500));
			}else
			{
				bitacora.setVOutput(cadenaOutput);
			}
			bitacora.setVEstado(stTransactionInit.get(0).getErrorid());
			
			try {
				BDZalreDex.insertarLogOperacion(bitacora);
			}catch (Exception e) {
				log.info(e.getMessage());
				System.out.println(e.getMessage());
				}
															
			return stTransactionInit.get(0);
		}
		return null;
	}
	
	/**
	 * Sends a transaction's item list for a quote. Productos is passed through as one opaque
	 * string, both to the service and into the summary, where a long list is what pushes the
	 * summary past the 500-character cut.
	 */
	public StTransactionQuote setTransactionQuote(String numeroTarjeta,String sucursal, String caja,
			String idEmpleado, String idTransaccion, String Productos) throws SQLException
	{			
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setTransactionQuote");
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",transactionitems="+Productos+
				",key_orbis=****";
		log.info("setTransactionQuote cadenaInput--->"+cadenaInput);
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}	
		
		ArrayOfStTransactionQuote response=soap.setTransactionQuote(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, Productos, key_orbis);
		List<StTransactionQuote> stTransactionQuote=response.getStTransactionQuote();
		if(stTransactionQuote!=null)
		{			
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stTransactionQuote.get(0).getTransactionid()+
						",transactionitems="+stTransactionQuote.get(0).getTransactionitems()+
						",transactionbalance="+stTransactionQuote.get(0).getTransactionbalance()+
						",cardnumber="+stTransactionQuote.get(0).getCardnumber()+
						",accountnumber="+stTransactionQuote.get(0).getAccountnumber()+					
						",errorid="+stTransactionQuote.get(0).getErrorid()+
						",message="+stTransactionQuote.get(0).getMessage();
				
				 log.info("transactionQuote cadenaOutput--->"+cadenaOutput);
				
				bitacora.setVTransaccionId_in(stTransactionQuote.get(0).getTransactionid());
				// This check uses > where the others use >=; the stored text is the same either
				// way, since cutting a 500-character string at 500 leaves it as is.
				if(cadenaOutput.length()>500)
					{
						bitacora.setVOutput(cadenaOutput.substring(0,500));
					}else
					{
						bitacora.setVOutput(cadenaOutput);
					}

				bitacora.setVEstado(stTransactionQuote.get(0).getErrorid());
				try {
					BDZalreDex.insertarLogOperacion(bitacora);
				}catch (Exception e) {
					log.info(e.getMessage());
					System.out.println(e.getMessage());
				}
						
			return stTransactionQuote.get(0);
		}
		return null;
	}
	
	/**
	 * Sends a sale with a redeemed balance. saldoRedimiedo and ImportePedido become text through
	 * Double.toString, so 12.5 gives "12.5", 10 gives "10.0" and 10,000,000 or more switches to E
	 * notation such as "1.0E7". A null amount throws NullPointerException while the summary is
	 * built, before the service is called. fechaPedido is a Date here and goes through the Date
	 * overload, yielding yyyyMMdd, or an empty string when null.
	 */
	public StTransactionSale setTransactionSale(String numeroTarjeta,String sucursal, String caja, String idEmpleado,
			String idTransaccion, String productos, Double saldoRedimiedo, 
			String numeroPedido, Date fechaPedido, Double ImportePedido) throws Exception{
			
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);		
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);
		// Only this method and setTransactionSaleOffline set the order number, so later operations
		// on this instance keep it in the record until one of them runs again.
		bitacora.setVNumPedidoVta(numeroPedido);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setTransactionSale");
		
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",transactionitems="+productos+
				",transactionwithdrawal="+saldoRedimiedo.toString()+
				",invoicenumber="+numeroPedido+
				",invoicedate="+getFormatearFecha(fechaPedido)+
				",invoiceamount="+ImportePedido.toString()+				
				",key_orbis=****";
		
		log.info("setTransactionSale cadenaInput--->"+cadenaInput);
		
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
		
		// The amounts and formatted date sent to the port are built by the same calls as in the
		// summary, so the stored row shows what was sent.
		ArrayOfStTransactionSale response=soap.setTransactionSale(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, productos, 
				saldoRedimiedo.toString(), numeroPedido, getFormatearFecha(fechaPedido), ImportePedido.toString(), key_orbis);
		
		List<StTransactionSale> stTransactionSale=response.getStTransactionSale();
		if(stTransactionSale!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stTransactionSale.get(0).getTransactionid()+
						",saleauthnumber="+stTransactionSale.get(0).getSaleauthnumber()+
						",transactionitems="+stTransactionSale.get(0).getTransactionitems()+
						",cardnumber="+stTransactionSale.get(0).getCardnumber()+
						",accountnumber="+stTransactionSale.get(0).getAccountnumber()+
						",cardbalance="+stTransactionSale.get(0).getCardbalance()+
						",errorid="+stTransactionSale.get(0).getErrorid()+
						",message="+stTransactionSale.get(0).getMessage();
					
				log.info("setTransactionSale cadenaOutput--->"+cadenaOutput);
				
						bitacora.setVTransaccionId_in(stTransactionSale.get(0).getTransactionid());
						// The sale authorization number is recorded here; checkSaleReturn and
						// saleReverse expect such a number from their caller.
						bitacora.setVNumAutorizacion_in(stTransactionSale.get(0).getSaleauthnumber());
						if(cadenaOutput.length()>=500)
						{
							bitacora.setVOutput(cadenaOutput.substring(0,500));
						}else
						{
							bitacora.setVOutput(cadenaOutput);
						}
						bitacora.setVEstado(stTransactionSale.get(0).getErrorid());
						try {
								BDZalreDex.insertarLogOperacion(bitacora);
							}catch (Exception e) {
								log.info(e.getMessage());
								System.out.println(e.getMessage());
						}
			
			return stTransactionSale.get(0);
		}		
		return null;						
	}	
	
	/**
	 * Sends an updated item list for a transaction id. Like saleReverse and setCardData, it writes
	 * neither summary to the application log; both go only to the stored row.
	 */
	public StTransactionUpdate setTransactionUpdate(String numeroTarjeta,String sucursal,String caja,
			String idEmpleado, String idTransaccion,String productos) throws Exception
	{
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);		
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setTransactionUpdate");
		
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+				
				",transactionitems="+productos+										
				",key_orbis=****";
		
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
				
		ArrayOfStTransactionUpdate response=soap.setTransactionUpdate(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, productos, key_orbis);
		List<StTransactionUpdate> stTransactionUpdate=response.getStTransactionUpdate();
		if(stTransactionUpdate!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stTransactionUpdate.get(0).getTransactionid()+
						",transactionitems="+stTransactionUpdate.get(0).getTransactionitems()+
						",cardnumber="+stTransactionUpdate.get(0).getCardnumber()+
						",accountnumber="+stTransactionUpdate.get(0).getAccountnumber()+					
						",errorid="+stTransactionUpdate.get(0).getErrorid()+
						",message="+stTransactionUpdate.get(0).getMessage();
				
				bitacora.setVTransaccionId_in(stTransactionUpdate.get(0).getTransactionid());				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				
				bitacora.setVEstado(stTransactionUpdate.get(0).getErrorid());
				try {
						BDZalreDex.insertarLogOperacion(bitacora);
					}catch (Exception e) {
						log.info(e.getMessage());
						System.out.println(e.getMessage());
				}
							
			return stTransactionUpdate.get(0);
		}		
		return null;								
	}	
		
	
	/**
	 * Same flow as setTransactionSale, but fechaPedido arrives as day/month/year text and goes
	 * through the String overload of getFormatearFecha. Text that does not split into three parts
	 * on slashes is sent as an empty date, and non-numeric parts throw NumberFormatException
	 * before the call.
	 */
	public StTransactionSaleOffline setTransactionSaleOffline(String numeroTarjeta,String sucursal,String caja,
			String idEmpleado, String idTransaccion,String productos, Double saldoRedimiedo, 
			String numeroPedido, String fechaPedido, Double ImportePedido) throws Exception
	{
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);
		bitacora.setVNumPedidoVta(numeroPedido);
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setTransactionSaleOffline");
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",transactionitems="+productos+
				",transactionwithdrawal="+saldoRedimiedo.toString()+
				",invoicenumber="+numeroPedido+
				",invoicedate="+getFormatearFecha(fechaPedido)+
				",invoiceamount="+ImportePedido.toString()+				
				",key_orbis=****";

		log.info("setTransactionSaleOffline cadenaInput--->"+cadenaInput);		
		
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
		
		ArrayOfStTransactionSaleOffline response=soap.setTransactionSaleOffline(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, productos, 
				saldoRedimiedo.toString(), numeroPedido, getFormatearFecha(fechaPedido), ImportePedido.toString(), key_orbis);
		
		List<StTransactionSaleOffline> stTransactionSaleOffline=response.getStTransactionSaleOffline();
		if(stTransactionSaleOffline!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stTransactionSaleOffline.get(0).getTransactionid()+
						",saleauthnumber="+stTransactionSaleOffline.get(0).getSaleauthnumber()+
						",transactionitems="+stTransactionSaleOffline.get(0).getTransactionitems()+
						",cardnumber="+stTransactionSaleOffline.get(0).getCardnumber()+
						",accountnumber="+stTransactionSaleOffline.get(0).getAccountnumber()+
						",cardbalance="+stTransactionSaleOffline.get(0).getCardbalance()+
						",errorid="+stTransactionSaleOffline.get(0).getErrorid()+
						",message="+stTransactionSaleOffline.get(0).getMessage();
				
				log.info("setTransactionSaleOffline cadenaOutput--->"+cadenaOutput);	
				
				bitacora.setVTransaccionId_in(stTransactionSaleOffline.get(0).getTransactionid());
				// The authorization number from the response is kept in the record, as in
				// setTransactionSale.
				bitacora.setVNumAutorizacion_in(stTransactionSaleOffline.get(0).getSaleauthnumber());				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stTransactionSaleOffline.get(0).getErrorid());
				try {
						BDZalreDex.insertarLogOperacion(bitacora);
					}catch (Exception e) {
						log.info(e.getMessage());
						System.out.println(e.getMessage());
												
				}
			return stTransactionSaleOffline.get(0);
		}		
		return null;		
	}	
	
	
	/**
	 * Checks items against a sale identified by transaction id and authorization number. The
	 * authorization number goes into the summary but not into the record's authorization field,
	 * which keeps any earlier value.
	 */
	public StcheckSaleReturn checkSaleReturn(String numeroTarjeta,String sucursal,String caja,String idEmpleado,
			String idTransaccion,String numeroAutorizacion,String productos) throws Exception
	{
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);				
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("checkSaleReturn");
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",saleauthnumber="+numeroAutorizacion+
				",transactionitems="+productos+			
				",key_orbis=****";
		
		log.info("checkSaleReturn cadenaInput--->"+cadenaInput);	
		
				
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
				
		// The authorization number and item list are passed to the port unchanged, in the same
		// order as in the summary.
		ArrayOfStcheckSaleReturn response=soap.checkSaleReturn(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, numeroAutorizacion, productos, key_orbis);
		List<StcheckSaleReturn> stcheckSaleReturn=response.getStcheckSaleReturn();
		if(stcheckSaleReturn!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stcheckSaleReturn.get(0).getTransactionid()+
						",saleauthnumber="+stcheckSaleReturn.get(0).getSaleauthnumber()+
						",transactionitems="+stcheckSaleReturn.get(0).getTransactionitems()+
						",cardnumber="+stcheckSaleReturn.get(0).getCardnumber()+
						",accountnumber="+stcheckSaleReturn.get(0).getAccountnumber()+						
						",errorid="+stcheckSaleReturn.get(0).getErrorid()+
						",message="+stcheckSaleReturn.get(0).getMessage();				
				
				log.info("checkSaleReturn cadenaOutput--->"+cadenaOutput);
				
				bitacora.setVTransaccionId_in(stcheckSaleReturn.get(0).getTransactionid());				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stcheckSaleReturn.get(0).getErrorid());
				try {
						BDZalreDex.insertarLogOperacion(bitacora);
					}catch (Exception e) {
						log.info(e.getMessage());
						System.out.println(e.getMessage());
												
				}			
			return stcheckSaleReturn.get(0);
		}		
		return null;	
	}			
	
	/**
	 * Sends a return for a sale. The order number appears in the summary but is not stored in the
	 * record's order field, which keeps the value from the last sale on this instance.
	 */
	public StSaleReturn setSaleReturn(String numeroTarjeta,String sucursal,String caja, String idEmpleado,
			String idTransaccion,String productos, Double saldoRedimiedo, 
			String numeroPedido, String fechaPedido, Double ImportePedido) throws Exception
	{
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setSaleReturn");
		
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",transactionitems="+productos+
				",transactionwithdrawal="+saldoRedimiedo.toString()+
				",invoicenumber="+numeroPedido+
				",invoicedate="+getFormatearFecha(fechaPedido)+
				",invoiceamount="+ImportePedido.toString()+				
				",key_orbis=****";
		
		log.info("setSaleReturn cadenaInput--->"+cadenaInput);	
		
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
				
		// fechaPedido.toString() returns the same String. A null date gives an empty invoicedate
		// in the summary above, but throws NullPointerException here, before the service call.
		ArrayOfStSaleReturn response=soap.setSaleReturn(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, productos, 
				saldoRedimiedo.toString(), numeroPedido, getFormatearFecha(fechaPedido.toString()), ImportePedido.toString(), key_orbis);
		
		List<StSaleReturn> stSaleReturn=response.getStSaleReturn();
		if(stSaleReturn!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stSaleReturn.get(0).getTransactionid()+
						",saleauthnumber="+stSaleReturn.get(0).getSaleauthnumber()+
						",transactionitems="+stSaleReturn.get(0).getTransactionitems()+
						",cardnumber="+stSaleReturn.get(0).getCardnumber()+
						",accountnumber="+stSaleReturn.get(0).getAccountnumber()+
						",cardbalance="+stSaleReturn.get(0).getCardbalance()+
						",errorid="+stSaleReturn.get(0).getErrorid()+
						",message="+stSaleReturn.get(0).getMessage();
				// Only the stored row receives this output summary; no application-log line is
				// written for it.
				bitacora.setVTransaccionId_in(stSaleReturn.get(0).getTransactionid());
				bitacora.setVNumAutorizacion_in(stSaleReturn.get(0).getSaleauthnumber());		
				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stSaleReturn.get(0).getErrorid());
				try {
					   BDZalreDex.insertarLogOperacion(bitacora);
				    }catch (Exception e) {
					    log.info(e.getMessage());
						System.out.println(e.getMessage());
					}						
					return stSaleReturn.get(0);
				}				
		return null;		
	}	
	
	/**
	 * Reverses a sale by transaction id and authorization number through setSaleReverse on the
	 * port. numeroPedido is sent to the service but appears neither in the summary nor in the
	 * record's order field, and nothing is written to the application log.
	 */
	public StSaleReverse saleReverse(String numeroTarjeta,String sucursal, String caja,String idEmpleado,
			String idTransaccion,String numeroAutorizacion, String numeroPedido) throws Exception
	{
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);		
		bitacora.setVEmpleado_id_in(idEmpleado);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("saleReverse");
		
		String cadenaInput="cardnumber="+numeroTarjeta+				
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",saleauthnumber="+numeroAutorizacion+				
				",key_orbis=****";
		
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}		
		
		ArrayOfStSaleReverse response =soap.setSaleReverse(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, numeroAutorizacion, numeroPedido, key_orbis);
		List<StSaleReverse> stSaleReverse=response.getStSaleReverse();
		if(stSaleReverse!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stSaleReverse.get(0).getTransactionid()+
						",saleauthnumber="+stSaleReverse.get(0).getSaleauthnumber()+
						",cardnumber="+stSaleReverse.get(0).getCardnumber()+
						",accountnumber="+stSaleReverse.get(0).getAccountnumber()+			
						",errorid="+stSaleReverse.get(0).getErrorid()+
						",message="+stSaleReverse.get(0).getMessage();
				
				bitacora.setVTransaccionId_in(stSaleReverse.get(0).getTransactionid());				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stSaleReverse.get(0).getErrorid());		
				try {
					BDZalreDex.insertarLogOperacion(bitacora);
				}catch (Exception e) {
					log.info(e.getMessage());
					System.out.println(e.getMessage());
				}		
				return stSaleReverse.get(0);
		}
     	return null;        	
	}		
	
	/**
	 * Writes one data value for a card: palabraClave names the field and valor holds its content.
	 * Both are echoed in the input summary, and the response's copies appear as the cardData and
	 * cardDataValue pairs of the output summary.
	 */
	public StsetCardData setCardData(String numeroTarjeta,String palabraClave,String valor,
			String sucursal,String caja,String idEmpleado) throws Exception
	{
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);		
		bitacora.setVEmpleado_id_in(idEmpleado);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setCardData");
		
		String cadenaInput="cardnumber="+numeroTarjeta+
				",carddata="+palabraClave+
				",carddatavalue="+valor+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+																						
				",key_orbis=****";	
		
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
		
		ArrayOfStsetCardData response=soap.setCardData(numeroTarjeta, palabraClave, valor, sucursal, caja, idEmpleado, key_orbis);
		List<StsetCardData> stsetCardData=response.getStsetCardData();
		if(stsetCardData!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stsetCardData.get(0).getTransactionid()+
						",cardnumber="+stsetCardData.get(0).getCardnumber()+
						",accountnumber="+stsetCardData.get(0).getAccountnumber()+
						",cardname="+stsetCardData.get(0).getCardname()+
						",cardData="+stsetCardData.get(0).getCarddata()+
						",cardDataValue="+stsetCardData.get(0).getCarddatavalue()+
						",errorid="+stsetCardData.get(0).getErrorid()+
						",message="+stsetCardData.get(0).getMessage();
				
				bitacora.setVTransaccionId_in(stsetCardData.get(0).getTransactionid());			
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stsetCardData.get(0).getErrorid());		
				try {
					BDZalreDex.insertarLogOperacion(bitacora);	
					}catch (Exception e) {
						log.info(e.getMessage());
						System.out.println(e.getMessage());						
					}						
			return stsetCardData.get(0);
		}		
		return null;
		}	
	
	//Ini Manejo de Historico
	public StcheckSaleReturnHistorical checkSaleReturnHistorical(String numeroTarjeta,String sucursal,String caja,String idEmpleado,
			String idTransaccion,String numeroAutorizacion,String productos) throws Exception
	{
		// Historical variant of checkSaleReturn: same parameters and flow, but the port's
		// historical method and result type, and its output summary has no authorization number.
		// Its application-log lines reuse the checkSaleReturn label, so only the operation name in
		// the stored row tells the two apart.
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);				
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("checkSaleReturnHistorical");
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",saleauthnumber="+numeroAutorizacion+
				",transactionitems="+productos+			
				",key_orbis=****";
		
		log.info("checkSaleReturn cadenaInput--->"+cadenaInput);				
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
				
		ArrayOfStcheckSaleReturnHistorical response=soap.checkSaleReturnHistorical(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, numeroAutorizacion, productos, key_orbis);
		List<StcheckSaleReturnHistorical> stcheckSaleReturnHistorical =response.getStcheckSaleReturnHistorical();
		if(stcheckSaleReturnHistorical!=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stcheckSaleReturnHistorical.get(0).getTransactionid()+					
						",transactionitems="+stcheckSaleReturnHistorical.get(0).getTransactionitems()+
						",cardnumber="+stcheckSaleReturnHistorical.get(0).getCardnumber()+
						",accountnumber="+stcheckSaleReturnHistorical.get(0).getAccountnumber()+						
						",errorid="+stcheckSaleReturnHistorical.get(0).getErrorid()+
						",message="+stcheckSaleReturnHistorical.get(0).getMessage();								
				
				log.info("checkSaleReturn cadenaOutput--->"+cadenaOutput);
				
				bitacora.setVTransaccionId_in(stcheckSaleReturnHistorical.get(0).getTransactionid());				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stcheckSaleReturnHistorical.get(0).getErrorid());
				try {
					BDZalreDex.insertarLogOperacion(bitacora);
					}catch (Exception e) {
						log.info(e.getMessage());
						System.out.println(e.getMessage());																			
					}						
			return stcheckSaleReturnHistorical.get(0);
		}		
		return null;	
	}
	
	public StSaleReturnHistorical setSaleReturnHistorical(String numeroTarjeta,String sucursal,String caja, String idEmpleado,
			String idTransaccion,String productos, Double saldoRedimiedo, 
			String numeroPedido, String fechaPedido, Double ImportePedido) throws Exception
	{
		// Historical variant of setSaleReturn, with the same inputs and the same null-date
		// behavior at the port call. It leaves the same record fields untouched, and its input
		// line in the application log carries the setSaleReturn label.
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);
		bitacora.setVEmpleado_id_in(idEmpleado);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("setSaleReturnHistorical");
		
		String cadenaInput="cardnumber="+numeroTarjeta+
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",transactionitems="+productos+
				",transactionwithdrawal="+saldoRedimiedo.toString()+
				",invoicenumber="+numeroPedido+
				",invoicedate="+getFormatearFecha(fechaPedido)+
				",invoiceamount="+ImportePedido.toString()+				
				",key_orbis=****";
		
		log.info("setSaleReturn cadenaInput--->"+cadenaInput);				
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}
				
		ArrayOfStSaleReturnHistorical response=soap.setSaleReturnHistorical(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, productos, 
				saldoRedimiedo.toString(), numeroPedido, getFormatearFecha(fechaPedido.toString()), ImportePedido.toString(), key_orbis);
		
		List<StSaleReturnHistorical> stSaleReturnHistorical =response.getStSaleReturnHistorical();
		if(stSaleReturnHistorical !=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stSaleReturnHistorical.get(0).getTransactionid()+
						",saleauthnumber="+stSaleReturnHistorical.get(0).getSaleauthnumber()+
						",transactionitems="+stSaleReturnHistorical.get(0).getTransactionitems()+
						",cardnumber="+stSaleReturnHistorical.get(0).getCardnumber()+
						",accountnumber="+stSaleReturnHistorical.get(0).getAccountnumber()+
						",cardbalance="+stSaleReturnHistorical.get(0).getCardbalance()+
						",errorid="+stSaleReturnHistorical.get(0).getErrorid()+
						",message="+stSaleReturnHistorical.get(0).getMessage();
				
				bitacora.setVTransaccionId_in(stSaleReturnHistorical.get(0).getTransactionid());
				bitacora.setVNumAutorizacion_in(stSaleReturnHistorical.get(0).getSaleauthnumber());				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stSaleReturnHistorical.get(0).getErrorid());					
				try {
						BDZalreDex.insertarLogOperacion(bitacora);
				     }catch (Exception e) {
				    	log.info(e.getMessage());
				    	System.out.println(e.getMessage());				
					  }							
		    return stSaleReturnHistorical.get(0);
		 }				
		return null;		
	}	
	
	//Anulación de operaciones de Puntos en forma Histórica
	public StSaleReverseHistorical saleReverseHistorical(String numeroTarjeta,String sucursal, String caja,String idEmpleado,
			String idTransaccion,String numeroAutorizacion, String numeroPedido) throws Exception
	{
		// Historical variant of saleReverse, calling setSaleReverseHistorical on the port; as
		// there, numeroPedido reaches only the service, and nothing is written to the application
		// log.
		bitacora.setCCodGrupoCia_in(FarmaVariables.vCodGrupoCia);
		bitacora.setCCodCia_in(FarmaVariables.vCodCia);
		bitacora.setCCodLocal_in(sucursal);
		bitacora.setVNumTarjeta_in(numeroTarjeta);		
		bitacora.setVEmpleado_id_in(idEmpleado);		
		bitacora.setVTipoOperacion_in("WSORBIS");
		bitacora.setVOperacion_in("saleReverseHistorical");
		
		String cadenaInput="cardnumber="+numeroTarjeta+				
				",storeid="+sucursal+
				",posid="+caja+
				",employeeid="+idEmpleado+
				",transactionid="+idTransaccion+
				",saleauthnumber="+numeroAutorizacion+				
				",key_orbis=****";		
		if(cadenaInput.length()>=500)
		{
			bitacora.setVInput_in(cadenaInput.substring(0,500));
		}else
		{
			bitacora.setVInput_in(cadenaInput);
		}		
		
		ArrayOfStSaleReverseHistorical response =soap.setSaleReverseHistorical(numeroTarjeta, sucursal, caja, idEmpleado, idTransaccion, numeroAutorizacion, numeroPedido, key_orbis);
		List<StSaleReverseHistorical> stSaleReverseHistorical =response.getStSaleReverseHistorical();
		if(stSaleReverseHistorical !=null)
		{
			String cadenaOutput="";						
			
				cadenaOutput="transactionid="+stSaleReverseHistorical.get(0).getTransactionid()+
						",saleauthnumber="+stSaleReverseHistorical.get(0).getSaleauthnumber()+
						",cardnumber="+stSaleReverseHistorical.get(0).getCardnumber()+
						",accountnumber="+stSaleReverseHistorical.get(0).getAccountnumber()+			
						",errorid="+stSaleReverseHistorical.get(0).getErrorid()+
						",message="+stSaleReverseHistorical.get(0).getMessage();
				
				bitacora.setVTransaccionId_in(stSaleReverseHistorical.get(0).getTransactionid());				
				if(cadenaOutput.length()>=500)
				{
					bitacora.setVOutput(cadenaOutput.substring(0,500));
				}else
				{
					bitacora.setVOutput(cadenaOutput);
				}
				bitacora.setVEstado(stSaleReverseHistorical.get(0).getErrorid());		
				try {
					    BDZalreDex.insertarLogOperacion(bitacora);
				    }catch (Exception e) {
					    log.info(e.getMessage());
				        System.out.println(e.getMessage()); 						
					}		
				return stSaleReverseHistorical.get(0);
		}
     	return null;        	
	}	

	//Fin Manejo de Historico			
	
	public String getFormatearFechaFV(String fecha) {
        // Turns eight digits in yyyyMMdd order into dd/MM/yyyy text. Null, another length after
        // trimming, or any non-digit character gives an empty string.
        String date="";
        if(fecha !=null && fecha.trim().length()==8){
        	fecha=fecha.trim();
        	boolean flag=true;
        	// Every character must be a digit; once one is not, the flag stays false for the rest
        	// of the loop.
        	for(int i=0;i<fecha.toCharArray().length;i++){
        		flag= flag && Character.isDigit(fecha.toCharArray()[i]);
        	}
        	if(flag){
        		  SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");        		  
        		  Calendar cal = GregorianCalendar.getInstance();
        		  int anio=Integer.parseInt(fecha.substring(0, 4));
        		  int mes=Integer.parseInt(fecha.substring(4, 6));
        		  int dia=Integer.parseInt(fecha.substring(6, 8));   
        		  // Calendar months are zero-based, hence mes-1. The calendar is lenient by
        		  // default, so a month of 13 or a day of 32 rolls into the next year or month
        		  // instead of failing.
        		  cal.set(anio,mes-1, dia);
        		  date=format.format(cal.getTime());		  
        	}
        }
          return date;
	}
	
	/**
	 * Reverse direction: day/month/year text split on slashes becomes yyyyMMdd. Parts are parsed
	 * as numbers, so single digits work, and 5/3 with a year gives month 03 and day 05. Null, or
	 * text without exactly three parts, returns an empty string; non-numeric parts throw
	 * NumberFormatException.
	 */
	public String getFormatearFecha(String fecha) {
	    String date="";
	    if(fecha !=null){
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    	 String[] fechaArray=fecha.split("/");
	    	   if(fechaArray.length==3){
	    		  Calendar cal = new GregorianCalendar();
	    		  int anio=Integer.parseInt(fechaArray[2]);
	    		  int mes=Integer.parseInt(fechaArray[1])-1;
	    		  int dia=Integer.parseInt(fechaArray[0]);
	    		  // The month is parsed minus one because Calendar months start at zero. Lenient
	    		  // rollover applies here too, and the time of day stays at the current time,
	    		  // which yyyyMMdd does not show.
	    		  cal.set(anio,mes, dia);
	    	      date=sdf.format(cal.getTime());
	    	      // The formatted value is also printed to standard output on every successful
	    	      // conversion.
	    	      System.out.println(date);
	    	     }
	         }
	     return date;
	}
	
	/**
	 * Date overload used by setTransactionSale; null gives an empty string, and the result is also
	 * printed to standard output.
	 */
	public String getFormatearFecha(Date fecha) {
	    String date="";
	    if(fecha !=null){
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	    	
	    	date=sdf.format(fecha);
	    	System.out.println(date);
          }
	     return date;
	}
	
	/**
	 * Prefixes a document by its trimmed length. 8 characters gain "D0" (12345678 becomes
	 * D012345678), 9 characters gain "E" (123456789 becomes E123456789), and any other length
	 * comes back trimmed but otherwise unchanged. Only the exact empty string returns "0"; a blank
	 * string is trimmed to an empty result instead. Null throws NullPointerException at trim.
	 */
	public String getFormatoDocIdentidad(String docIdentidadIn)
	{
		String docIdentidad="";
		if(!"".equals(docIdentidadIn))
		{
			docIdentidadIn=docIdentidadIn.trim();
				if(docIdentidadIn.length()==8)
				{
					docIdentidad="D0"+docIdentidadIn;	
				}else if(docIdentidadIn.length()==9)
				{
					docIdentidad="E"+docIdentidadIn;	
				}else
				{
					docIdentidad=docIdentidadIn;
				}				
		}else
		{
			docIdentidad="0"; 
		}			
		return docIdentidad;
	}
	
	/**
	 * True only when the whole string is one uppercase ASCII letter, at least one digit and one
	 * more uppercase letter: A123B matches, while A12, a123B and A123BC do not.
	 */
	public static boolean iniciaLetraTerminaLetra(String value){		
		return Pattern.matches("^[A-Z]{1}\\d+[A-Z]{1}$", value);
	}
	
	/**
	 * Undoes getFormatoDocIdentidad for 10-character values: a leading D drops two characters
	 * (D012345678 gives 12345678) and a leading E drops one (E123456789 gives 123456789). An
	 * 11-character value is returned as is. A 10-character value with another first letter, and
	 * every other length, give an empty string.
	 */
	public String getFormatoDocIdentidadInversa(String docIdentidad)
	{
		String documentoIdentidad="";
		if(docIdentidad != "")
		{
			if(docIdentidad.length()==10)
			{				
				if(docIdentidad.startsWith("D"))
				{
					documentoIdentidad=docIdentidad.substring(2);
				}  
				if(docIdentidad.startsWith("E"))
				{
					documentoIdentidad=docIdentidad.substring(1);
				} 				
			}else 
			{
				if(docIdentidad.length()==11)
				{
					
					documentoIdentidad=docIdentidad;
				}
			}
			return documentoIdentidad;
		}else
		{
			return "";
		}		
	}
	
	/**
	 * Joins the surnames as paterno@materno after trimming them and turning apostrophes into
	 * underscores, so PEREZ and O'NEIL give PEREZ@O_NEIL. The result is empty only when both are
	 * the empty string; one empty surname leaves a trailing or leading separator, as in PEREZ@.
	 * Null in either throws NullPointerException at trim.
	 */
	public String concatenaApellidos(String apPaterno,String apMaterno){
		
		String apellidos="";
		
		if(!"".equals(apPaterno) || !"".equals(apMaterno))
 		{	
			apPaterno=remplazarCaracter(apPaterno.trim(),"'","_");
			apMaterno=remplazarCaracter(apMaterno.trim(),"'","_");			
			apellidos=apPaterno.trim()+"@"+apMaterno.trim();
 		}
  		return apellidos;
	}
	
	/**
	 * replaceAll treats the second argument as a regular expression and the third as a replacement
	 * pattern. The apostrophe and underscore used by the callers are literal in both; the
	 * affiliate lookup also passes "@.*" and "^[^@]*@?" to split the surnames. Null input
	 * is returned as null.
	 */
	public String remplazarCaracter(String cadena,String caracterPorRemplazar,String caracterDeRemplazo)
	{
		if(cadena!=null)
		{
			cadena=cadena.replaceAll(caracterPorRemplazar,caracterDeRemplazo);
		}		
		return cadena;
	}

}
