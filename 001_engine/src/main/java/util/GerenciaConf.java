package util;

/**
 * guarda o nome base do arquivo de log de cada sincronizador.
 */
public class GerenciaConf extends ManipularArquivo {

}
