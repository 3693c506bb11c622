/*
 * Holds a points-program member's personal data and seven address parts. Every text field starts
 * as an empty string, so an unset field reads "" and not null, while tarjetas has no default. The
 * tests expect an unknown document to come back with exactly these empty defaults.
 * getDireccionNormalizada packs the address parts into one string.
 */
package zalredex.bean;

import java.util.List;

/**
 * Datos de un afiliado al programa de puntos. Los textos empiezan vacios.
 */
public class Afiliado {
	/**
	 * The empty default matters: for an unknown document the tests expect getNombre() and getDni()
	 * to return "", not null.
	 */
	private String nombre = "";
	private String apParterno = "";
	private String apMarterno = "";
	private String dni = "";
	private String fechaNacimiento = "";
	private String genero = "";
	private String email = "";
	private String telefono = "";
	private String celular = "";
	/**
	 * tipoLugar through referencias are the seven address parts, declared in the same order in
	 * which getDireccionNormalizada joins them.
	 */
	private String tipoLugar = "";
	private String direccion = "";
	private String departamento = "";
	private String provincia = "";
	private String distrito = "";
	private String tipoDireccion = "";
	private String referencias = "";
	/**
	 * This is the only field with no default, so it stays null until setTarjetas is called.
	 */
	private List<String> tarjetas;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApParterno() {
		return apParterno;
	}

	public void setApParterno(String apParterno) {
		this.apParterno = apParterno;
	}

	public String getApMarterno() {
		return apMarterno;
	}

	public void setApMarterno(String apMarterno) {
		this.apMarterno = apMarterno;
	}

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public String getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public String getGenero() {
		return genero;
	}

	public void setGenero(String genero) {
		this.genero = genero;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getTipoLugar() {
		return tipoLugar;
	}

	public void setTipoLugar(String tipoLugar) {
		this.tipoLugar = tipoLugar;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getDepartamento() {
		return departamento;
	}

	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getDistrito() {
		return distrito;
	}

	public void setDistrito(String distrito) {
		this.distrito = distrito;
	}

	public String getTipoDireccion() {
		return tipoDireccion;
	}

	public void setTipoDireccion(String tipoDireccion) {
		this.tipoDireccion = tipoDireccion;
	}

	public String getReferencias() {
		return referencias;
	}

	public void setReferencias(String referencias) {
		this.referencias = referencias;
	}

	public List<String> getTarjetas() {
		return tarjetas;
	}

	public void setTarjetas(List<String> tarjetas) {
		this.tarjetas = tarjetas;
	}

	/**
	 * Direccion tal como la recibe el servicio: los siete campos unidos por "|", en el orden en que
	 * ZalreDex.obtenerDatosAfiliadoSinTarjeta la separa.
	 */
	public String getDireccionNormalizada() {
		// String.join writes a null part as the text "null", so passing null to one of these
		// setters changes the joined result. With only distrito set to X, the result is "||||X||":
		// four bars before it and two after.
		return String.join("|", tipoLugar, direccion, departamento, provincia, distrito, tipoDireccion, referencias);
	}
}
