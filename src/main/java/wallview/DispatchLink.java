/*
 * Wraps a parent CommandSink so that a sub-module's changes reach it tagged with a fixed id.
 * paramChanged replaces whatever RecdID the caller passed with CompID, and selectWindow passes
 * straight through.
 */
package wallview;

import common.CommandSink;
import common.ProductConfig;

/**
 * Forwards every change to the dispatcher under its own sub-module id.
 */
class DispatchLink implements CommandSink
{
	ProductConfig	ProdConfig;
	CommandSink		pParamChangeListener;
	int				CompID;

	DispatchLink(ProductConfig ProdConfig, CommandSink pParamChangeListener, int CompID)
	{
		this.ProdConfig = ProdConfig;
		this.pParamChangeListener = pParamChangeListener;
		this.CompID = CompID;
	}

	public String paramChanged(int RecdID, int mode, int command, Object arg)
	{
		// The caller's RecdID is dropped. For example, ForteMediaWall hands this to the screen
		// container with 202, so the dispatcher always sees 202 for that container.
		return pParamChangeListener.paramChanged(CompID, mode, command, arg);
	}

	public void selectWindow(int win)
	{
		pParamChangeListener.selectWindow(win);
	}
}
