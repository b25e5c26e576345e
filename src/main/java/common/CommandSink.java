package common;

/**
 * Receives every parameter change a frame, panel or menu makes. The dispatcher turns each one
 * into a command for the device.
 */
public interface CommandSink
{
	/**
	 * Sends command with its argument. RecdID names the sub-module that sends, mode the target
	 * (a window or input number, or -1 for none).
	 */
	public String paramChanged(int RecdID, int mode, int command, Object arg);

	/**
	 * Selects a window everywhere. Only the root dispatcher acts on it.
	 */
	default void selectWindow(int win)
	{
	}
}
