package dao;

public class MySqlPoolableException extends Exception {

	/**
	 * Construtor de exceções destinadas ao Object Pool.
	 *
	 * @param msg
	 *            A mensagem da exceção.
	 */
	public MySqlPoolableException(String msg, Exception e) {
		super(msg, e);
	}

}
