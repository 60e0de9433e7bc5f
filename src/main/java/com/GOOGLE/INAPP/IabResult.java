/*
 * Pairs a response code with a message that has the code appended; for example, 3 and "Setup" give
 * "Setup (response: 3)". Only IabHelper.OK counts as success.
 */
package com.GOOGLE.INAPP;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage;
	}
}
