package wallview;

import javax.swing.JSpinner;

/**
 * Spinner helpers for the operation controls.
 */
class OperationControlFrame
{
	public static int getSpinnerValue(JSpinner spinner)
	{
		return ((Number) spinner.getValue()).intValue();
	}
}
