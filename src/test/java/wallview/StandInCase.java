package wallview;

import java.net.ServerSocket;

import org.junit.After;

import standin.ControllerStandIn;

/**
 * Starts controller stand-ins on free ports and stops them after each test.
 */
public abstract class StandInCase
{
	ControllerStandIn	controller;
	int					port;

	ControllerStandIn start(String model, int form) throws Exception
	{
		return start(model, form, freePort());
	}

	ControllerStandIn start(String model, int form, int port) throws Exception
	{
		this.port = port;
		controller = new ControllerStandIn(port, model, form);
		controller.start();
		return controller;
	}

	static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * The command lines received since the last call.
	 */
	String received()
	{
		String s = String.join("\n", controller.received);
		controller.received.clear();
		return s;
	}

	/**
	 * The set commands received since the last call, without the queries.
	 */
	String commands()
	{
		return received().replaceAll("(winprop|inprop|sysprop|opprop|tmlist|wplistname)[ 0-9]*(\n|$)", "");
	}

	@After
	public void stopController()
	{
		if (controller != null)
			controller.stop();
	}
}
