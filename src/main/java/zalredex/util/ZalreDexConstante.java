/*
 * Groups string codes and client settings as static fields, with two nested classes for card
 * states and identity document types; it holds no logic, so callers read each value directly.
 */
package zalredex.util;

/**
 * Constantes para ZalreDex
 */
public class ZalreDexConstante {

    public static String EXITO = "0";
    public static String NO_CONEXION_ORBIS = "901";

    public static String KEY_ORBIS = "10";

    public static String NUMERO_YA_APLICADA = "44";
    public static String VENTA_YA_ENVIADA = "38";
    public static String DEVOLUCION_YA_APLICADA = "18";
    public static String VAL_ANUL_VTA_NO_EXISTE = "22";

    public static String YA_EXISTE_REGISTRO_TARJETA = "14";
    public static String MONTO_REDENCION_SUPERIOR_MONTO_MINIMO_REDIME = "49";

    /**
     * Card states are held as strings, so callers must compare them with equals rather than ==.
     */
    public static final class EstadoTarjeta {
        public static String INVALIDA = "3";
        public static String INACTIVA = "4";        // Inactiva
        public static String BLOQUEADA = "13";      // Bloqueada
        public static String BLOQUEADA_REDIMIR = "902";
        public static String ACTIVA = "903";        // Activa
        public static String SIN_ESTADO = "900";    // Sin estado
    }

    /**
     * One-letter codes for the two identity document types.
     */
    public static final class TipoDocIdentidad {
        public static String DNI = "D";
        public static String CE = "E";
    }

    public static String PARAMETRO_INCOMPLETO = "1";

    public static String PARAMETRO_INCORRECTO = "2";

    /**
     * Property keys of the JAX-WS runtime (jaxws-rt), set on a client request context.
     */
    public static String TIMEOUT_REQUEST = "com.sun.xml.ws.request.timeout";
    public static String TIMEOUT_CONNECT = "com.sun.xml.ws.connect.timeout";
    /**
     * Shared value for both timeout keys above; jaxws-rt reads them in milliseconds, so 3000 means
     * three seconds.
     */
    public static Integer TIMEOUT = 3000;
    public static String TARJETA_NO_AFILIADA = "41";
}
