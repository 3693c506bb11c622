/*
 * Takes one customer through the points service from start to finish. It sets the company codes
 * and builds a ZalreDex client from the WSDL address and key given on the command line. It then
 * enrols a member, validates the card, quotes two products and records an online sale, printing
 * each returned TarjetaBean.
 */
package zalredex.ejemplo;

import mifarma.common.FarmaVariables;
import zalredex.bean.Afiliado;
import zalredex.bean.TarjetaBean;
import zalredex.principal.ZalreDex;
import zalredex.util.ZalreDexConstante;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Ejemplo de uso desde una caja: afilia un cliente, valida su tarjeta, cotiza dos productos y
 * registra la venta. Uso: EjemploCaja URL_WSDL CLAVE
 */
public class EjemploCaja {

	public static void main(String[] args) {
		// Set these before any ZalreDex call; the tests find both values in every log row the
		// calls write.
		FarmaVariables.vCodGrupoCia = "001";
		FarmaVariables.vCodCia = "001";
		// args must hold at least two entries, the WSDL address and then the key, or this line
		// throws ArrayIndexOutOfBoundsException.
		ZalreDex zalreDex = new ZalreDex("001", "01", args[0], args[1], ZalreDexConstante.TIMEOUT);

		Afiliado afiliado = new Afiliado();
		afiliado.setDni("45871236");
		afiliado.setNombre("Rosa");
		afiliado.setApParterno("Quispe");
		afiliado.setApMarterno("Huaman");
		afiliado.setFechaNacimiento("14/03/1985");
		afiliado.setGenero("F");
		afiliado.setCelular("987654321");
		imprimir("registrarAfiliado", zalreDex.registrarAfiliado("45871236", afiliado, "E01"));
		imprimir("validarTarjetaAsociada", zalreDex.validarTarjetaAsociada("45871236", "E01"));

		ArrayList<ArrayList<String>> productos = new ArrayList<>();
		// Each product is a one-element list holding "code,quantity"; the tests show that only the
		// first element of each inner list is sent.
		productos.add(new ArrayList<>(Arrays.asList("100234,2")));
		productos.add(new ArrayList<>(Arrays.asList("100871,1")));
		// The quote applies to the card validated just above, so validarTarjetaAsociada has to run
		// first; the tests show that validating an unknown document makes the next quote INVALIDA.
		TarjetaBean cotizacion = zalreDex.obtenerCotizacion(productos, "E01");
		imprimir("obtenerCotizacion", cotizacion);
		System.out.println("  bonificados=" + cotizacion.getListaBonificados());
		// The current time in milliseconds gives a pedido number that changes from run to run; the
		// tests show that re-sending the same number is answered with VENTA_YA_ENVIADA.
		imprimir("registrarVentaOnline", zalreDex.registrarVentaOnline(productos, 0.0,
				String.valueOf(System.currentTimeMillis()), new Date(), 120.5, "E01"));
	}

	private static void imprimir(String paso, TarjetaBean tarjeta) {
		System.out.println(paso + ": estadoOperacion=" + tarjeta.getEstadoOperacion() + " estadoTarjeta="
				+ tarjeta.getEstadoTarjeta() + " puntos=" + tarjeta.getPuntosTotalAcumulados() + " autorizacion="
				+ tarjeta.getNumeroAutororizacion() + " mensaje=" + tarjeta.getMensaje());
	}
}
