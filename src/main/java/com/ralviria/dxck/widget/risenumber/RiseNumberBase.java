/*
 * Chainable contract whose setters return RiseNumberTextView: set a duration, a float or int
 * target and an end callback, then call start.
 */
package com.ralviria.dxck.widget.risenumber;

public interface RiseNumberBase {

	RiseNumberTextView setDuration(long duration);

	RiseNumberTextView withNumber(float number);
	
	RiseNumberTextView withNumber(float number, boolean useComma);
	
	RiseNumberTextView withNumber(int number);
	
	RiseNumberTextView withNumber(int number, boolean useComma);
	
	void setOnEnd(RiseNumberTextView.EndListener callback);

	void start();

}
