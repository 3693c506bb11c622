/*
 * Carries the outcome of one ZalreDex call. It holds the card and holder identity, transaction and
 * authorisation numbers, operation and card status codes, a message, point and savings totals, and
 * three product lists. All fields start null and nothing is checked. Which fields get filled
 * depends on the call; for example, the tests read listaBonificados only after a quote or a
 * rejected bonus.
 */
package zalredex.bean;

import java.util.ArrayList;

/**
 * Resultado de una operacion de ZalreDex sobre una tarjeta.
 */
public class TarjetaBean {
	private String numeroTarjeta;
	private String dni;
	private String nombreCompleto;
	/**
	 * In the tests, idTransaccionInit and idTransaccion hold the same value after a quote, and
	 * idTransaccion stays the same after a bonus is rejected.
	 */
	private String idTransaccionInit;
	private String idTransaccion;
	/**
	 * The tests expect a non-empty value after each sale, and a different one after a return.
	 */
	private String numeroAutororizacion;
	/**
	 * Compared with ZalreDexConstante.EstadoTarjeta values such as ACTIVA, BLOQUEADA, INVALIDA and
	 * SIN_ESTADO. For an unknown document, the tests expect INVALIDA in estadoOperacion as well.
	 */
	private String estadoTarjeta;
	private String estadoOperacion;
	private String mensaje;
	/**
	 * After an enrolment, the tests expect today's date here in yyyyMMdd form.
	 */
	private String fecha;
	/**
	 * Both totals are boxed Doubles, so they stay null until a call fills them, and unboxing an
	 * unset one throws NullPointerException.
	 */
	private Double puntosTotalAcumulados;
	private Double ahorroTotal;
	/**
	 * In the tests, listaInscritos holds bare product codes, while listaBonificados holds
	 * "code,quantity" strings such as "P3,2".
	 */
	private ArrayList<String> listaInscritos;
	private ArrayList<String> listaPedienteCanje;
	private ArrayList<String> listaBonificados;

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public String getNombreCompleto() {
		return nombreCompleto;
	}

	public void setNombreCompleto(String nombreCompleto) {
		this.nombreCompleto = nombreCompleto;
	}

	public String getIdTransaccionInit() {
		return idTransaccionInit;
	}

	public void setIdTransaccionInit(String idTransaccionInit) {
		this.idTransaccionInit = idTransaccionInit;
	}

	public String getIdTransaccion() {
		return idTransaccion;
	}

	public void setIdTransaccion(String idTransaccion) {
		this.idTransaccion = idTransaccion;
	}

	public String getNumeroAutororizacion() {
		return numeroAutororizacion;
	}

	public void setNumeroAutororizacion(String numeroAutororizacion) {
		this.numeroAutororizacion = numeroAutororizacion;
	}

	public String getEstadoTarjeta() {
		return estadoTarjeta;
	}

	public void setEstadoTarjeta(String estadoTarjeta) {
		this.estadoTarjeta = estadoTarjeta;
	}

	public String getEstadoOperacion() {
		return estadoOperacion;
	}

	public void setEstadoOperacion(String estadoOperacion) {
		this.estadoOperacion = estadoOperacion;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public Double getPuntosTotalAcumulados() {
		return puntosTotalAcumulados;
	}

	public void setPuntosTotalAcumulados(Double puntosTotalAcumulados) {
		this.puntosTotalAcumulados = puntosTotalAcumulados;
	}

	public Double getAhorroTotal() {
		return ahorroTotal;
	}

	public void setAhorroTotal(Double ahorroTotal) {
		this.ahorroTotal = ahorroTotal;
	}

	public ArrayList<String> getListaInscritos() {
		return listaInscritos;
	}

	public void setListaInscritos(ArrayList<String> listaInscritos) {
		this.listaInscritos = listaInscritos;
	}

	public ArrayList<String> getListaPedienteCanje() {
		return listaPedienteCanje;
	}

	public void setListaPedienteCanje(ArrayList<String> listaPedienteCanje) {
		this.listaPedienteCanje = listaPedienteCanje;
	}

	public ArrayList<String> getListaBonificados() {
		return listaBonificados;
	}

	public void setListaBonificados(ArrayList<String> listaBonificados) {
		this.listaBonificados = listaBonificados;
	}
}
