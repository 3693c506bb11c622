/*
 * Opens a new JDBC connection on each call, using the url, user and password read from
 * zalredex.properties on the classpath. It then either looks up a local's numeric equivalent code
 * or inserts one log_operacion row. Both public methods close their connection, statement and
 * result set through try-with-resources and pass every failure up as SQLException.
 */
package zalredex.util;

import zalredex.bean.Operacion;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Acceso a la base de datos de ZalreDex, con los datos de conexion de zalredex.properties.
 */
public class BDZalreDex {

	/**
	 * The properties file is read again on every call. A missing file or a read error becomes a
	 * SQLException, and a missing key passes null to DriverManager.
	 */
	private static Connection getConexion() throws SQLException {
		Properties propiedades = new Properties();
		try (InputStream in = BDZalreDex.class.getResourceAsStream("/zalredex.properties")) {
			if (in == null) {
				throw new SQLException("No se encontro zalredex.properties");
			}
			propiedades.load(in);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return DriverManager.getConnection(propiedades.getProperty("zalredex.bd.url"),
				propiedades.getProperty("zalredex.bd.usuario"),
				propiedades.getProperty("zalredex.bd.clave"));
	}

	/**
	 * Codigo numerico equivalente del local. Un local sin fila lanza SQLException.
	 */
	public static String getCodigoEquivalenteNum(String codLocal) throws SQLException {
		// Only the first matching row is read. For a local with no row, the tests expect ZalreDex
		// to keep the raw code instead of failing the constructor.
		try (Connection con = getConexion();
				PreparedStatement ps = con.prepareStatement(
						"SELECT cod_equivalente_num FROM local_equivalente WHERE cod_local = ?")) {
			ps.setString(1, codLocal);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("El local " + codLocal + " no tiene codigo equivalente");
				}
				return rs.getString(1);
			}
		}
	}

	public static void insertarLogOperacion(Operacion operacion) throws SQLException {
		try (Connection con = getConexion();
				PreparedStatement ps = con.prepareStatement("INSERT INTO log_operacion (cod_grupo_cia, cod_cia, "
						+ "cod_local, doc_identidad, num_tarjeta, empleado_id, tipo_operacion, operacion, input, "
						+ "output, estado, transaccion_id, num_autorizacion, num_pedido_vta, fecha) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			// The array order must match the column list above, because parameter i+1 is bound
			// from valores[i]; a new column has to be added in both places.
			String[] valores = { operacion.getCCodGrupoCia_in(), operacion.getCCodCia_in(),
					operacion.getCCodLocal_in(), operacion.getVDocIdentidad_in(), operacion.getVNumTarjeta_in(),
					operacion.getVEmpleado_id_in(), operacion.getVTipoOperacion_in(), operacion.getVOperacion_in(),
					operacion.getVInput_in(), operacion.getVOutput(), operacion.getVEstado(),
					operacion.getVTransaccionId_in(), operacion.getVNumAutorizacion_in(),
					operacion.getVNumPedidoVta(), operacion.getVFecha() };
			for (int i = 0; i < valores.length; i++) {
				ps.setString(i + 1, valores[i]);
			}
			ps.executeUpdate();
		}
	}
}
