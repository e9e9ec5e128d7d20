/*
 * Lets a test read an exhibit's name and sizes and set or clear its numbered input controls.
 */
package org.syrora.neuroslice;

import android.content.Context;

public interface TestableExhibit
{
	Context getContext();
	abstract String getTestName();
	abstract int getTestControlCount();
	abstract int getTestItemCount();
	abstract void clearTestControl(int controlNum);
	abstract void selectTestItem(int controlNum, int newValue, int spinnerColor);
}
