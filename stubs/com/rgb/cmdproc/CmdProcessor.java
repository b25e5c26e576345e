/*
 * Stand-in replacement for the maker's com.rgb.cmdproc library, which cannot be had: turns
 * command ids into command lines for the controller. Written from its callers in this project.
 */
package com.rgb.cmdproc;

import java.util.Hashtable;

/**
 * Maps each command id to its name with the table it is given and sends the lines
 * "name args" in one request. An id with no name sends nothing. Every request and reply is
 * also shown in the attached terminal.
 */
public class CmdProcessor extends CommandChannel
{
	Hashtable<Integer, String>	CommandNames;
	SimTerminal					Terminal;

	public CmdProcessor(Hashtable<Integer, String> names)
	{
		CommandNames = names;
	}

	public void setTerminal(SimTerminal terminal)
	{
		Terminal = terminal;
	}

	public String execute(int[] ids, String[] args)
	{
		String body = "";
		for (int i = 0; i < ids.length; i++) {
			String name = CommandNames.get(Integer.valueOf(ids[i]));
			if (name != null)
				body = body + (name + " " + (args[i] == null ? "" : args[i])).trim() + "\n";
		}
		return body.length() == 0 ? null : execute(body);
	}

	/**
	 * Sends the command lines as they are.
	 */
	public String execute(String lines)
	{
		String reply = post(lines);
		if (Terminal != null)
			Terminal.show("> " + lines.trim() + "\n" + (reply == null ? "(no reply)" : reply.trim()) + "\n");
		return reply;
	}
}
