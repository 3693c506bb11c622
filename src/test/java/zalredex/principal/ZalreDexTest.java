/*
 * Runs every ZalreDex operation against a TransaccionSimulada endpoint on a free local port and
 * against the database named in zalredex.properties. Each test checks both the returned
 * TarjetaBean and the newest log_operacion row. Setup publishes the service once, sets the company
 * codes to 001 and 002, and maps PRUEBA1 to 9001 so the constructor finds an equivalent code. Each
 * test makes a fresh ZalreDex and uses its own document number, because the service remembers
 * enrolments for the whole class and a repeated number gets YA_EXISTE_REGISTRO_TARJETA.
 */
package zalredex.principal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import mifarma.common.FarmaVariables;
import zalredex.bean.Afiliado;
import zalredex.bean.TarjetaBean;
import zalredex.simulador.TransaccionSimulada;
import zalredex.util.ZalreDexConstante;

import java.io.InputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cada trabajo de la caja a traves de ZalreDex, contra el servicio simulado y la base de
 * db/iniciar_bd.sh.
 */
public class ZalreDexTest {
	/**
	 * Must match the key the simulated service is published with in iniciar, since every ZalreDex
	 * here is built with it.
	 */
	private static final String CLAVE = "clave-prueba";
	private static final String EMPLEADO = "E01";
	/**
	 * Today's date as dd/MM/yyyy, the form the offline sale and return methods take; it is
	 * computed once, when the class loads.
	 */
	private static final String HOY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	/**
	 * Published once in iniciar and stopped in detener, so all tests share one service and
	 * whatever it has recorded.
	 */
	private static Endpoint servicio;
	private static String url;
	private static Properties bd = new Properties();
	private ZalreDex zalreDex;

	@BeforeAll
	static void iniciar() throws Exception {
		int puerto;
		// Binding port 0 and closing the socket again yields a free port number for the service to
		// use.
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}
		servicio = TransaccionSimulada.publicar(puerto, CLAVE);
		url = "http://127.0.0.1:" + puerto + "/Transaccion.asmx?WSDL";
		FarmaVariables.vCodGrupoCia = "001";
		FarmaVariables.vCodCia = "002";
		// This is the same properties file BDZalreDex reads, so the tests' own SQL reaches the
		// same database as the code under test.
		try (InputStream in = ZalreDexTest.class.getResourceAsStream("/zalredex.properties")) {
			bd.load(in);
		}
		// The upsert keeps setup repeatable: on a second run it updates the existing PRUEBA1 row
		// instead of failing on the key.
		sql("INSERT INTO local_equivalente VALUES (?, ?) ON CONFLICT (cod_local) DO UPDATE SET cod_equivalente_num = ?",
				"PRUEBA1", "9001", "9001");
	}

	@AfterAll
	static void detener() {
		servicio.stop();
	}

	@BeforeEach
	void crear() {
		// A new instance for each test, because ZalreDex carries the last validated card from one
		// call to the next.
		zalreDex = new ZalreDex("PRUEBA1", "03", url, CLAVE, ZalreDexConstante.TIMEOUT);
	}

	/**
	 * Binds every value as a string. It returns the first column of the first row, or null when
	 * the statement yields no result set (an insert or update) or no rows.
	 */
	private static String sql(String consulta, String... valores) throws Exception {
		try (Connection con = DriverManager.getConnection(bd.getProperty("zalredex.bd.url"),
				bd.getProperty("zalredex.bd.usuario"), bd.getProperty("zalredex.bd.clave"));
				PreparedStatement ps = con.prepareStatement(consulta)) {
			for (int i = 0; i < valores.length; i++) {
				ps.setString(i + 1, valores[i]);
			}
			if (!ps.execute()) {
				return null;
			}
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** La ultima fila de la bitacora: operacion, resultado, tarjeta, local y compania. */
	private static String ultimaOperacion() throws Exception {
		// concat_ws joins with single spaces and skips nulls, so each expected string reads
		// operation, status, card, local code, then the two company codes.
		return sql("SELECT concat_ws(' ', operacion, estado, num_tarjeta, cod_local, cod_grupo_cia, cod_cia) "
				+ "FROM log_operacion ORDER BY id DESC LIMIT 1");
	}

	private static String ultimoId() throws Exception {
		// Used to prove a call wrote no log row: the maximum id is read before the call and
		// compared after it.
		return sql("SELECT max(id)::text FROM log_operacion");
	}

	private static Afiliado afiliado(String dni) {
		Afiliado afiliado = new Afiliado();
		afiliado.setDni(dni);
		afiliado.setNombre("Rosa");
		afiliado.setApParterno("Quispe");
		afiliado.setApMarterno("Huaman");
		afiliado.setFechaNacimiento("14/03/1985");
		afiliado.setGenero("F");
		afiliado.setCelular("987654321");
		afiliado.setTipoLugar("CASA");
		afiliado.setDireccion("Av. Grau 120");
		afiliado.setDepartamento("LIMA");
		afiliado.setProvincia("LIMA");
		afiliado.setDistrito("MIRAFLORES");
		afiliado.setTipoDireccion("DOMICILIO");
		afiliado.setReferencias("Frente al parque");
		return afiliado;
	}

	private TarjetaBean afiliar(String dni) {
		return zalreDex.registrarAfiliado(dni, afiliado(dni), EMPLEADO);
	}

	/**
	 * Wraps each "code,quantity" string in its own one-element list, the shape ZalreDex takes for
	 * products.
	 */
	private static ArrayList<ArrayList<String>> productos(String... items) {
		ArrayList<ArrayList<String>> lista = new ArrayList<>();
		for (String item : items) {
			lista.add(new ArrayList<>(Arrays.asList(item)));
		}
		return lista;
	}

	/**
	 * Always sells one unit of P1, so the effect on the balance depends only on canje and importe.
	 */
	private TarjetaBean ventaOffline(String dni, Double canje, String pedido, String fecha, Double importe) {
		return zalreDex.registrarVentaOffline(dni, productos("P1,1"), canje, pedido, fecha, importe, EMPLEADO);
	}

	@Test
	void constructorUsaElCodigoEquivalenteDelLocal() {
		assertEquals("9001", zalreDex.getIdLocal());
		// A local with no equivalence row keeps its own code instead of failing the constructor.
		assertEquals("SINFILA", new ZalreDex("SINFILA", "03", url, CLAVE, 3000).getIdLocal());
	}

	@Test
	void registrarAfiliado() throws Exception {
		TarjetaBean tarjeta = afiliar("41000001");
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals("D041000001", tarjeta.getNumeroTarjeta());
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), tarjeta.getFecha());
		// The log row holds the equivalent local 9001 and the codes 001 and 002 set in iniciar,
		// not PRUEBA1.
		assertEquals("setCardAffiliation 0 D041000001 9001 001 002", ultimaOperacion());

		String id = ultimoId();
		Afiliado sinNombre = afiliado("41000002");
		// A name that is only a blank is rejected locally with PARAMETRO_INCOMPLETO, before any
		// call to the service.
		sinNombre.setNombre(" ");
		zalreDex.eliminarTarjetaBean();
		assertEquals(ZalreDexConstante.PARAMETRO_INCOMPLETO,
				zalreDex.registrarAfiliado("41000002", sinNombre, EMPLEADO).getEstadoOperacion());
		// The max id is the same before and after, which shows the rejected enrolment wrote no log
		// row.
		assertEquals(id, ultimoId());

		// Enrolling the same document a second time in the same service returns
		// YA_EXISTE_REGISTRO_TARJETA.
		assertEquals(ZalreDexConstante.YA_EXISTE_REGISTRO_TARJETA, afiliar("41000001").getEstadoOperacion());
	}

	@Test
	void obtenerDatosAfiliadoYLogeoUsuario() throws Exception {
		afiliar("41000003");
		Afiliado afiliado = zalreDex.obtenerDatosAfiliado("41000003", EMPLEADO);
		assertEquals("getAffiliationSearch 0 D041000003 9001 001 002", ultimaOperacion());
		assertEquals("Rosa", afiliado.getNombre());
		assertEquals("Quispe", afiliado.getApParterno());
		assertEquals("Huaman", afiliado.getApMarterno());
		assertEquals("41000003", afiliado.getDni());
		assertEquals("14/03/1985", afiliado.getFechaNacimiento());
		assertEquals("F", afiliado.getGenero());
		assertEquals("987654321", afiliado.getCelular());
		// The address parts come back split into the seven fields, so joining them again gives the
		// same order that was sent.
		assertEquals("CASA|Av. Grau 120|LIMA|LIMA|MIRAFLORES|DOMICILIO|Frente al parque",
				afiliado.getDireccionNormalizada());
		assertEquals("", afiliado.getEmail());
		// logeoUsuario returns the very Afiliado object that obtenerDatosAfiliado just fetched,
		// not a copy.
		assertSame(afiliado, zalreDex.logeoUsuario("usuario", "clave"));

		// An unknown document yields an Afiliado holding its empty defaults, not null; only the
		// unreachable-service test gets null.
		Afiliado desconocido = zalreDex.obtenerDatosAfiliado("49999999", EMPLEADO);
		assertEquals("", desconocido.getDni());
		assertEquals("", desconocido.getNombre());
	}

	@Test
	void validarTarjetaAsociadaYConsultarSaldo() throws Exception {
		afiliar("41000004");
		// The expected 35 points follow from the whole part of each importe minus its canje: 30
		// from 30.9, plus 10 minus 5 from the second sale.
		zalreDex.registrarVentaOffline("41000004", productos("P7,1", "P8,3"), 0.0, "F4-1", HOY, 30.9, EMPLEADO);
		ventaOffline("41000004", 5.0, "F4-2", HOY, 10.0);

		TarjetaBean tarjeta = zalreDex.validarTarjetaAsociada("41000004", EMPLEADO);
		assertEquals("stTransactionInit 0 D041000004 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(ZalreDexConstante.EstadoTarjeta.ACTIVA, tarjeta.getEstadoTarjeta());
		assertEquals(35.0, tarjeta.getPuntosTotalAcumulados());
		// Each product code is listed once, in order of first sale: P7 and P8 from the first sale,
		// then P1 from the second.
		assertEquals(Arrays.asList("P7", "P8", "P1"), tarjeta.getListaInscritos());
		// The savings equal the 5.0 canje used in the second sale.
		assertEquals(5.0, tarjeta.getAhorroTotal());
		assertEquals("41000004", tarjeta.getDni());
		assertEquals("Rosa", tarjeta.getNombreCompleto());
		assertEquals(35.0, zalreDex.consultarSaldo("41000004", EMPLEADO).getPuntosTotalAcumulados());

		tarjeta = zalreDex.validarTarjetaAsociada("49999998", EMPLEADO);
		assertEquals(ZalreDexConstante.EstadoTarjeta.INVALIDA, tarjeta.getEstadoTarjeta());
		// For an unknown document, the operation status is INVALIDA as well as the card status.
		assertEquals(ZalreDexConstante.EstadoTarjeta.INVALIDA, tarjeta.getEstadoOperacion());
	}

	@Test
	void getEstadoTarjeta() {
		afiliar("41000005");
		// The status and the document are joined with "@".
		assertEquals(ZalreDexConstante.EstadoTarjeta.ACTIVA + "@41000005", zalreDex.getEstadoTarjeta("41000005", EMPLEADO));
	}

	@Test
	void obtenerCotizacion() throws Exception {
		afiliar("41000006");
		zalreDex.validarTarjetaAsociada("41000006", EMPLEADO);
		// The expected bonuses, P1,2 to P1,1, P2,1 to none and P3,5 to P3,2, match half the
		// quantity rounded down, as the simulated service answers.
		TarjetaBean tarjeta = zalreDex.obtenerCotizacion(productos("P1,2", "P2,1", "P3,5"), EMPLEADO);
		assertEquals("setTransactionQuote 0 D041000006 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(ZalreDexConstante.EstadoTarjeta.ACTIVA, tarjeta.getEstadoTarjeta());
		assertEquals(Arrays.asList("P1,1", "P3,2"), tarjeta.getListaBonificados());
		// The quote keeps the transaction id opened by validarTarjetaAsociada.
		assertEquals(tarjeta.getIdTransaccionInit(), tarjeta.getIdTransaccion());

		// Validating an unknown document replaces the card held by ZalreDex, so the next quote
		// reports INVALIDA; a quote always works on the last validation.
		zalreDex.validarTarjetaAsociada("49999997", EMPLEADO);
		tarjeta = zalreDex.obtenerCotizacion(productos("P1,2"), EMPLEADO);
		assertEquals(ZalreDexConstante.EstadoTarjeta.INVALIDA, tarjeta.getEstadoTarjeta());
	}

	@Test
	void pGetCadenaDeListUneElPrimerElementoDeCadaLista() {
		ArrayList<ArrayList<String>> lista = productos("P1,2", "P2,1");
		// The extra second element is skipped: only index 0 of each inner list is joined, with "|"
		// between items, and an empty outer list gives "".
		lista.get(0).add("ignorado");
		assertEquals("P1,2|P2,1", zalreDex.pGetCadenaDeList(lista));
		assertEquals("", zalreDex.pGetCadenaDeList(new ArrayList<>()));
	}

	@Test
	void rechazarBonificado() throws Exception {
		afiliar("41000007");
		zalreDex.validarTarjetaAsociada("41000007", EMPLEADO);
		String transaccion = zalreDex.obtenerCotizacion(productos("P1,2", "P3,4"), EMPLEADO).getIdTransaccion();
		// Rejecting P1,1 drops that bonus line, leaves P3,2 and keeps the quote's transaction id.
		TarjetaBean tarjeta = zalreDex.rechazarBonificado(new ArrayList<>(Arrays.asList("P1,1")), EMPLEADO);
		assertEquals("setTransactionUpdate 0 D041000007 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(Arrays.asList("P3,2"), tarjeta.getListaBonificados());
		assertEquals(transaccion, tarjeta.getIdTransaccion());
	}

	@Test
	void registrarVentaOnline() throws Exception {
		afiliar("41000008");
		zalreDex.validarTarjetaAsociada("41000008", EMPLEADO);
		zalreDex.obtenerCotizacion(productos("P1,2"), EMPLEADO);
		// Two units of P1 with an importe of 35.9 earn 35 points, the whole part.
		TarjetaBean tarjeta = zalreDex.registrarVentaOnline(productos("P1,2"), 0.0, "F8-1", new Date(), 35.9, EMPLEADO);
		assertEquals("setTransactionSale 0 D041000008 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertFalse(tarjeta.getNumeroAutororizacion().isEmpty());
		assertEquals(tarjeta.getNumeroAutororizacion(),
				sql("SELECT num_autorizacion FROM log_operacion ORDER BY id DESC LIMIT 1"));
		assertEquals(35.0, tarjeta.getPuntosTotalAcumulados());

		// Sending the same pedido number again is refused with VENTA_YA_ENVIADA.
		tarjeta = zalreDex.registrarVentaOnline(productos("P1,2"), 0.0, "F8-1", new Date(), 35.9, EMPLEADO);
		assertEquals(ZalreDexConstante.VENTA_YA_ENVIADA, tarjeta.getEstadoOperacion());
	}

	@Test
	void registrarVentaOfflineYRecuperarPuntos() throws Exception {
		afiliar("41000009");
		TarjetaBean tarjeta = ventaOffline("41000009", 0.0, "F9-1", HOY, 20.0);
		assertEquals("setTransactionSaleOffline 0 D041000009 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertFalse(tarjeta.getIdTransaccion().isEmpty());
		assertFalse(tarjeta.getNumeroAutororizacion().isEmpty());
		assertEquals(20.0, tarjeta.getPuntosTotalAcumulados());

		// A later sale for the same card, worked out as 20 plus 12 minus 5 canje, gives 27. The
		// returned bean is also the one ZalreDex holds afterwards.
		tarjeta = zalreDex.recuperarPuntos("41000009", productos("P2,1"), 5.0, "F9-2", HOY, 12.0, EMPLEADO);
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(27.0, tarjeta.getPuntosTotalAcumulados());
		assertSame(tarjeta, zalreDex.getTarjetaBean());
	}

	@Test
	void validarAnulacionYAnularPedido() throws Exception {
		afiliar("41000010");
		TarjetaBean venta = ventaOffline("41000010", 0.0, "F10-1", HOY, 40.0);

		// Validating a return takes the sale's transaction and authorisation numbers and answers
		// with the same transaction id.
		TarjetaBean tarjeta = zalreDex.validarAnulacion("41000010", venta.getIdTransaccion(),
				venta.getNumeroAutororizacion(), productos("P1,1"), EMPLEADO);
		assertEquals("checkSaleReturn 0 D041000010 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EstadoTarjeta.ACTIVA, tarjeta.getEstadoTarjeta());
		assertEquals(venta.getIdTransaccion(), tarjeta.getIdTransaccion());

		// Returning the whole sale takes back its 40 points, leaving 0, under a new authorisation
		// number.
		tarjeta = zalreDex.anularPedido("41000010", productos("P1,1"), "F10-1", 0.0, HOY, 40.0, EMPLEADO);
		assertEquals("setSaleReturn 0 D041000010 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertFalse(tarjeta.getNumeroAutororizacion().equals(venta.getNumeroAutororizacion()));
		assertEquals(0.0, zalreDex.consultarSaldo("41000010", EMPLEADO).getPuntosTotalAcumulados());

		// Validating the same return again, once it has been applied, reports
		// DEVOLUCION_YA_APLICADA.
		assertEquals(ZalreDexConstante.DEVOLUCION_YA_APLICADA, zalreDex.validarAnulacion("41000010",
				venta.getIdTransaccion(), venta.getNumeroAutororizacion(), productos("P1,1"), EMPLEADO)
				.getEstadoOperacion());
	}

	@Test
	void eliminarPedido() throws Exception {
		afiliar("41000011");
		ventaOffline("41000011", 0.0, "F11-1", HOY, 50.0);
		TarjetaBean venta = ventaOffline("41000011", 10.0, "F11-2", HOY, 20.0);
		// The 50 points from the first sale plus 20 minus 10 canje from the second give 60.
		assertEquals(60.0, venta.getPuntosTotalAcumulados());

		// Reversing the second sale removes the net 10 it added, bringing the balance back to 50.
		TarjetaBean tarjeta = zalreDex.eliminarPedido("41000011", venta.getIdTransaccion(),
				venta.getNumeroAutororizacion(), "F11-2", EMPLEADO);
		assertEquals("saleReverse 0 D041000011 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(ZalreDexConstante.EstadoTarjeta.ACTIVA, tarjeta.getEstadoTarjeta());
		assertEquals(50.0, zalreDex.consultarSaldo("41000011", EMPLEADO).getPuntosTotalAcumulados());

		// Reversing the same sale twice returns NUMERO_YA_APLICADA.
		assertEquals(ZalreDexConstante.NUMERO_YA_APLICADA, zalreDex.eliminarPedido("41000011",
				venta.getIdTransaccion(), venta.getNumeroAutororizacion(), "F11-2", EMPLEADO).getEstadoOperacion());
	}

	@Test
	void ventasHistoricas() throws Exception {
		afiliar("41000012");
		// Both sales are dated in the past and then undone through the Historical variants.
		// Returning the first and reversing the second removes 25 and 10, leaving 0.
		TarjetaBean devuelta = ventaOffline("41000012", 0.0, "F12-1", "15/01/2020", 25.0);
		TarjetaBean anulada = ventaOffline("41000012", 0.0, "F12-2", "16/01/2020", 10.0);

		TarjetaBean tarjeta = zalreDex.validarAnulacionGeneral("41000012", devuelta.getIdTransaccion(),
				devuelta.getNumeroAutororizacion(), productos("P1,1"), EMPLEADO);
		assertEquals("checkSaleReturnHistorical 0 D041000012 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(devuelta.getIdTransaccion(), tarjeta.getIdTransaccion());

		tarjeta = zalreDex.anularPedidoHistorica("41000012", productos("P1,1"), "F12-1", 0.0, "15/01/2020", 25.0, EMPLEADO);
		assertEquals("setSaleReturnHistorical 0 D041000012 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());

		tarjeta = zalreDex.eliminarPedidoHistorica("41000012", anulada.getIdTransaccion(),
				anulada.getNumeroAutororizacion(), "F12-2", EMPLEADO);
		assertEquals("saleReverseHistorical 0 D041000012 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(0.0, zalreDex.consultarSaldo("41000012", EMPLEADO).getPuntosTotalAcumulados());
	}

	@Test
	void bloquearTarjeta() throws Exception {
		afiliar("41000013");
		// Blocking is logged as setCardData, the same operation name that reiniciarPuntos logs.
		TarjetaBean tarjeta = zalreDex.bloquearTarjeta("41000013", EMPLEADO);
		assertEquals("setCardData 0 D041000013 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		// Once blocked, a later validation reports BLOQUEADA.
		assertEquals(ZalreDexConstante.EstadoTarjeta.BLOQUEADA,
				zalreDex.validarTarjetaAsociada("41000013", EMPLEADO).getEstadoTarjeta());
	}

	@Test
	void reiniciarPuntos() throws Exception {
		afiliar("41000014");
		ventaOffline("41000014", 0.0, "F14-1", HOY, 80.0);
		// Resetting clears the 80 points earned by the earlier sale, and it is also logged as
		// setCardData.
		TarjetaBean tarjeta = zalreDex.reiniciarPuntos("41000014", EMPLEADO);
		assertEquals("setCardData 0 D041000014 9001 001 002", ultimaOperacion());
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals(0.0, zalreDex.consultarSaldo("41000014", EMPLEADO).getPuntosTotalAcumulados());
	}

	@Test
	void desafiliarProgramaX1() throws Exception {
		String id = ultimoId();
		// No enrolment comes first and the max id does not change, so this call needs no card and
		// writes no log row. Its result has "0" as dni and ends the message with the program code.
		TarjetaBean tarjeta = zalreDex.DesafiliarProgramaX1("41000015", "X1", EMPLEADO);
		assertEquals(ZalreDexConstante.EXITO, tarjeta.getEstadoOperacion());
		assertEquals("D041000015", tarjeta.getNumeroTarjeta());
		assertEquals("0", tarjeta.getDni());
		assertEquals("cliente desafiliado con exito=X1", tarjeta.getMensaje());
		assertEquals(id, ultimoId());
	}

	@Test
	void sinServicioLasLlamadasTerminanEnNoConexion() throws Exception {
		String sinServicio;
		// The port is released as soon as it is read, so nothing listens there and every call
		// fails to connect.
		try (ServerSocket libre = new ServerSocket(0)) {
			sinServicio = "http://127.0.0.1:" + libre.getLocalPort() + "/Transaccion.asmx?WSDL";
		}
		ZalreDex caja = new ZalreDex("PRUEBA1", "03", sinServicio, CLAVE, ZalreDexConstante.TIMEOUT);
		// The equivalent code comes from the database, so the constructor still succeeds without
		// the service.
		assertEquals("9001", caja.getIdLocal());
		TarjetaBean tarjeta = caja.validarTarjetaAsociada("41000016", EMPLEADO);
		// A connection failure comes back as NO_CONEXION_ORBIS with SIN_ESTADO, not as an
		// exception.
		assertEquals(ZalreDexConstante.NO_CONEXION_ORBIS, tarjeta.getEstadoOperacion());
		assertEquals(ZalreDexConstante.EstadoTarjeta.SIN_ESTADO, tarjeta.getEstadoTarjeta());
		assertEquals(ZalreDexConstante.NO_CONEXION_ORBIS,
				caja.registrarAfiliado("41000016", afiliado("41000016"), EMPLEADO).getEstadoOperacion());
		assertEquals(ZalreDexConstante.NO_CONEXION_ORBIS,
				caja.registrarVentaOffline("41000016", productos("P1,1"), 0.0, "F16", HOY, 1.0, EMPLEADO).getEstadoOperacion());
		// Unlike the calls above, obtenerDatosAfiliado returns null when it cannot connect.
		assertNull(caja.obtenerDatosAfiliado("41000016", EMPLEADO));
	}
}
