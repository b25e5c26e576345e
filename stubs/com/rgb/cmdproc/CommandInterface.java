/*
 * Stand-in replacement for the maker's com.rgb.cmdproc library, which cannot be had: a batch of
 * commands. Written from its callers in this project.
 */
package com.rgb.cmdproc;

import java.util.ArrayList;

/**
 * Collects commands and sends them in one request on commit().
 */
public class CommandInterface
{
	CmdProcessor		pCmdProc;
	ArrayList<Integer>	Ids		= new ArrayList<Integer>();
	ArrayList<String>	Args	= new ArrayList<String>();

	public CommandInterface(CmdProcessor proc)
	{
		pCmdProc = proc;
	}

	/**
	 * The group is the caller's own tag; commands go out in the order they were added.
	 */
	public void addCommand(int group, int id, String args)
	{
		Ids.add(Integer.valueOf(id));
		Args.add(args);
	}

	public String commit()
	{
		int[] ids = new int[Ids.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = Ids.get(i).intValue();
		String reply = pCmdProc.execute(ids, Args.toArray(new String[ids.length]));
		Ids.clear();
		Args.clear();
		return reply;
	}
}
