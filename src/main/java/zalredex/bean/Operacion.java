/*
 * Carries the fifteen values of one log_operacion row, all as Strings, so dates and amounts are
 * stored as text. BDZalreDex.insertarLogOperacion reads them through the getters and binds them to
 * the fifteen columns from cod_grupo_cia to fecha. The fields start null and the class does no
 * checking.
 */
package zalredex.bean;

/**
 * Fila de la bitacora de operaciones: una por cada llamada al servicio de puntos.
 */
public class Operacion {
	/**
	 * The INSERT in BDZalreDex names each getter explicitly, so the field order here does not
	 * drive the column order; a new field needs its own column and getter call there.
	 */
	private String cCodGrupoCia_in;
	private String cCodCia_in;
	/**
	 * The tests read the equivalent numeric local code here (9001 for PRUEBA1), not the code
	 * passed to ZalreDex.
	 */
	private String cCodLocal_in;
	private String vDocIdentidad_in;
	/**
	 * The tests find the formatted card number here, the document number with its type prefix,
	 * such as D041000001 for an eight-digit DNI.
	 */
	private String vNumTarjeta_in;
	private String vEmpleado_id_in;
	private String vTipoOperacion_in;
	/**
	 * Holds the service method name, such as setCardAffiliation or stTransactionInit, which the
	 * tests read back to tell which call was logged.
	 */
	private String vOperacion_in;
	private String vInput_in;
	private String vOutput;
	/**
	 * For each successful call in the tests, this column holds "0".
	 */
	private String vEstado;
	private String vTransaccionId_in;
	private String vNumAutorizacion_in;
	private String vNumPedidoVta;
	private String vFecha;

	public String getCCodGrupoCia_in() {
		return cCodGrupoCia_in;
	}

	public void setCCodGrupoCia_in(String cCodGrupoCia_in) {
		this.cCodGrupoCia_in = cCodGrupoCia_in;
	}

	public String getCCodCia_in() {
		return cCodCia_in;
	}

	public void setCCodCia_in(String cCodCia_in) {
		this.cCodCia_in = cCodCia_in;
	}

	public String getCCodLocal_in() {
		return cCodLocal_in;
	}

	public void setCCodLocal_in(String cCodLocal_in) {
		this.cCodLocal_in = cCodLocal_in;
	}

	public String getVDocIdentidad_in() {
		return vDocIdentidad_in;
	}

	public void setVDocIdentidad_in(String vDocIdentidad_in) {
		this.vDocIdentidad_in = vDocIdentidad_in;
	}

	public String getVNumTarjeta_in() {
		return vNumTarjeta_in;
	}

	public void setVNumTarjeta_in(String vNumTarjeta_in) {
		this.vNumTarjeta_in = vNumTarjeta_in;
	}

	public String getVEmpleado_id_in() {
		return vEmpleado_id_in;
	}

	public void setVEmpleado_id_in(String vEmpleado_id_in) {
		this.vEmpleado_id_in = vEmpleado_id_in;
	}

	public String getVTipoOperacion_in() {
		return vTipoOperacion_in;
	}

	public void setVTipoOperacion_in(String vTipoOperacion_in) {
		this.vTipoOperacion_in = vTipoOperacion_in;
	}

	public String getVOperacion_in() {
		return vOperacion_in;
	}

	public void setVOperacion_in(String vOperacion_in) {
		this.vOperacion_in = vOperacion_in;
	}

	public String getVInput_in() {
		return vInput_in;
	}

	public void setVInput_in(String vInput_in) {
		this.vInput_in = vInput_in;
	}

	public String getVOutput() {
		return vOutput;
	}

	public void setVOutput(String vOutput) {
		this.vOutput = vOutput;
	}

	public String getVEstado() {
		return vEstado;
	}

	public void setVEstado(String vEstado) {
		this.vEstado = vEstado;
	}

	public String getVTransaccionId_in() {
		return vTransaccionId_in;
	}

	public void setVTransaccionId_in(String vTransaccionId_in) {
		this.vTransaccionId_in = vTransaccionId_in;
	}

	public String getVNumAutorizacion_in() {
		return vNumAutorizacion_in;
	}

	public void setVNumAutorizacion_in(String vNumAutorizacion_in) {
		this.vNumAutorizacion_in = vNumAutorizacion_in;
	}

	public String getVNumPedidoVta() {
		return vNumPedidoVta;
	}

	public void setVNumPedidoVta(String vNumPedidoVta) {
		this.vNumPedidoVta = vNumPedidoVta;
	}

	public String getVFecha() {
		return vFecha;
	}

	public void setVFecha(String vFecha) {
		this.vFecha = vFecha;
	}
}
