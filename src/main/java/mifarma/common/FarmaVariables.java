package mifarma.common;

/**
 * Variables globales del programa de caja. El programa que usa ZalreDex las fija al iniciar, y cada
 * llamada al servicio de puntos las guarda en su fila de operaciones.
 */
public class FarmaVariables {
	/**
	 * Set both before any ZalreDex call; every logged row copies them.
	 */
	public static String vCodGrupoCia;
	public static String vCodCia;
}
