/*
 * Tests WebServiceClientPuntos directly on five points: the document-number prefix and its
 * inverse, dates between dd/MM/yyyy and yyyyMMdd, surname joining, and a letter-digit pattern
 * check. The fifth point is the call timeout. All tests share one client, built against a
 * simulated service on a free port.
 */
package zalredex.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zalredex.simulador.TransaccionSimulada;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.GregorianCalendar;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reglas de formato de WebServiceClientPuntos en las que descansan los trabajos de ZalreDex, y el
 * tiempo maximo de espera de una llamada.
 */
public class WebServiceClientPuntosTest {
	private static Endpoint servicio;
	private static WebServiceClientPuntos cliente;

	@BeforeAll
	static void iniciar() throws Exception {
		int puerto;
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}
		servicio = TransaccionSimulada.publicar(puerto, "clave");
		// The third argument is the timeout that the last test relies on to end a call within its
		// ten-second limit.
		cliente = new WebServiceClientPuntos("http://127.0.0.1:" + puerto + "/Transaccion.asmx?WSDL", "clave", 1000);
	}

	@AfterAll
	static void detener() {
		servicio.stop();
	}

	@Test
	void formatoDocIdentidadYSuInversa() {
		// Worked cases: after trimming, 8 digits get the D0 prefix and 9 get E; 11 and 4 digits
		// pass unchanged, and empty becomes "0".
		assertEquals("D012345678", cliente.getFormatoDocIdentidad(" 12345678 "));
		assertEquals("E123456789", cliente.getFormatoDocIdentidad("123456789"));
		assertEquals("12345678901", cliente.getFormatoDocIdentidad("12345678901"));
		assertEquals("1234", cliente.getFormatoDocIdentidad("1234"));
		assertEquals("0", cliente.getFormatoDocIdentidad(""));

		// The inverse strips a D0 or E prefix and passes 11 characters through. It returns "" for
		// an X prefix or a bare 8-digit number.
		assertEquals("12345678", cliente.getFormatoDocIdentidadInversa("D012345678"));
		assertEquals("123456789", cliente.getFormatoDocIdentidadInversa("E123456789"));
		assertEquals("12345678901", cliente.getFormatoDocIdentidadInversa("12345678901"));
		assertEquals("", cliente.getFormatoDocIdentidadInversa("X123456789"));
		assertEquals("", cliente.getFormatoDocIdentidadInversa("12345678"));
	}

	@Test
	void formatosDeFecha() {
		// Only dd/MM/yyyy text converts to yyyyMMdd; other layouts and null give "". The Date
		// overload does the same, and GregorianCalendar counts months from 0, so index 2 is the
		// third month.
		assertEquals("19850314", cliente.getFormatearFecha("14/03/1985"));
		assertEquals("", cliente.getFormatearFecha("1985-03-14"));
		assertEquals("", cliente.getFormatearFecha((String) null));
		assertEquals("19850314", cliente.getFormatearFecha(new GregorianCalendar(1985, 2, 14).getTime()));
		assertEquals("", cliente.getFormatearFecha((java.util.Date) null));

		// Parsing back needs exactly eight digits; a letter among them, or only six digits, gives
		// "".
		assertEquals("14/03/1985", cliente.getFormatearFechaFV("19850314"));
		assertEquals("", cliente.getFormatearFechaFV("1985031A"));
		assertEquals("", cliente.getFormatearFechaFV("850314"));
		assertEquals("", cliente.getFormatearFechaFV(null));
	}

	@Test
	void concatenaApellidos() {
		// Surnames are trimmed and joined with "@", and an apostrophe becomes "_"; an empty second
		// surname leaves a trailing "@".
		assertEquals("Quispe@", cliente.concatenaApellidos("Quispe", ""));
		assertEquals("O_Neil@Ruiz", cliente.concatenaApellidos(" O'Neil", "Ruiz "));
	}

	@Test
	void iniciaLetraTerminaLetra() {
		// In these cases, only an uppercase letter, then digits, then an uppercase letter passes;
		// two leading letters or lowercase letters fail.
		assertTrue(WebServiceClientPuntos.iniciaLetraTerminaLetra("A123B"));
		assertFalse(WebServiceClientPuntos.iniciaLetraTerminaLetra("AB1C"));
		assertFalse(WebServiceClientPuntos.iniciaLetraTerminaLetra("a1b"));
	}

	@Test
	void unServicioQueNoRespondeFallaAlVencerElTiempo() throws Exception {
		// The socket is bound but never read from, so the call can only end through the client's
		// own timeout.
		try (ServerSocket mudo = new ServerSocket(0)) {
			((BindingProvider) cliente.soap).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
					"http://127.0.0.1:" + mudo.getLocalPort() + "/Transaccion.asmx");
			// This points the shared client at the silent address, and it stays that way for any
			// test run afterwards. The outer ten-second limit fails the test if the timeout never
			// fires.
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(WebServiceException.class,
					() -> cliente.setTransactionInit("D012345678", "9001", "03", "E01")));
		}
	}
}
