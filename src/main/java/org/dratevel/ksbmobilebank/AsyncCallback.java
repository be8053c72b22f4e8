package org.dratevel.ksbmobilebank;

/**
 * Callback receiving the result of an asynchronous operation.
 */
public interface AsyncCallback<Result> {
	
	/**
	 * @param result the result of the operation
	 */
	public void done(Result result);
}
