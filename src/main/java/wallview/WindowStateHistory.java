/*
 * Keeps an undo stack of snapshots, each holding every window's priority, enable state, position
 * and size from the panel. save pushes one snapshot; restore pops the latest and queues commands
 * 803, 801 and 804 for each window, then commits them together. Both do nothing while disabled.
 */
package wallview;

import common.CommandManager;

import com.rgb.vscreen.ForteVirtualWindowPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Stack;

/**
 *
 * Provides a history for the virtual windows states. 
 * 
 */
class WindowStateHistory {
	ForteVirtualWindowPanel panel;
	int windowCount;
	Stack<MappingState> states;
	boolean enabled;
	CommandManager cmdManager;
	
	WindowStateHistory(ForteVirtualWindowPanel panel, CommandManager cmdManager) {
		this.cmdManager = cmdManager;
		this.panel = panel;
		windowCount = panel.getWindowCount();
		enabled = true;
		states = new Stack<MappingState>();
		// Starts with 25 null entries as padding; a push beyond 25 drops the bottom entry, so at
		// most 25 are kept.
		states.setSize(25);
	}
	
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
		
	public boolean isEmpty() {
		try { 
			// A null top means only padding remains; a fully emptied stack throws on peek, which
			// also counts as empty.
			if(states.peek() != null) return false;
		} catch (Exception e) {
		
		}
		return true;
	}
	
	public boolean restore() {
		if (!isEmpty() && enabled)
		{ 
			
			 com.rgb.cmdproc.CommandInterface CInterface = cmdManager.getCommandInterface();
			 MappingState histState = states.pop();
				for(int x = 0; x<windowCount; x++) {
					// Slot x is window x+1; e.g. window 2 at 10,20 sized 640x480 queues 801 with 2
					// 10 20 640 480.
					String WindowPrefix = String.valueOf(x+1) + " ";
					
					CInterface.addCommand(1, 803, WindowPrefix + CommandManager.toArgument(histState.enabled[x]));
					CInterface.addCommand(1, 801, WindowPrefix + histState.positions[x].x + " " +  histState.positions[x].y + " " + 
							      histState.sizes[x].width + " " + histState.sizes[x].height);
					CInterface.addCommand(1, 804,WindowPrefix + histState.priorities[x]);
				}
				
				CInterface.commit();
			return true;
		}			
		return false;
	}
	
	/**
	 * Adds the current state of the virtual windows to the history.
	 */
	public void save() {
			
				if (!enabled) return;
		
				MappingState histState = new MappingState(windowCount);
			
				// Store the current window configuration  
				for(int x = 0; x<windowCount; x++) {
					histState.priorities[x] = panel.getWindowPriority(x+1);
					histState.enabled[x] = panel.getWindowEnableState(x+1);
					// Copies, so later changes to the panel's values do not alter the snapshot.
					histState.positions[x] = new Point(panel.getWindowPosition(x+1));
					histState.sizes[x] = new Dimension(panel.getWindowSize(x+1));
					
				}
				states.push(histState);
				if (states.size() > 25) states.remove(0);	// keeps the 25 latest states
				
		 }
	

	
}
