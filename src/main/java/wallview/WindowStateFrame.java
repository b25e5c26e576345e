/*
 * Builds a frame with an enable button and a priority icon button for each window number that
 * hasWindow accepts, laid out in a grid, plus a hover popup that shows a window's position, size,
 * source, label and priority. Each button's name holds its window number, and the action, hover
 * and drag handlers parse that name to address the window. Enable clicks and priority drops go out
 * through the change listener as parameters 803 and 804. updateFromManager reads enable states and
 * priorities back from the command manager to set button selection and icons. The nested panel
 * owns the drag state and paints the dragged icon itself.
 */
package wallview;

import common.CommandManager;
import common.CommandSink;
import common.ProductConfig;

import com.rgb.gmodules.CursorPointerButton;
import com.rgb.gmodules.WindowControlFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

/**
* Provides a window that has buttons for showing/hiding windows and other controls. 
*/
class WindowStateFrame extends JFrame implements ActionListener {
	
	static final long serialVersionUID = 1L;
	
	
	
	CommandManager pCmdManager;
	    
		 CursorPointerButton[] WinEnableBtnList;		// Holds references to controls that change state of virtual windows
		 ImageIcon[] PrtImgIcons; 						// Holds the icons rendered on the JButtons
		 JButton[] PrtButtons; 							// Holds references to priority buttons 		   
		 ProductConfig ProdConfig;
		 /**
		  * Passed unchanged as the first argument of every paramChanged call made here.
		  */
		 int CompID; 
		  
	    JWindow WinPropWindow;					// Displayed when mouse hovers over window buttons
	    JLabel LInfoSource;
	    JLabel LInfoLabel;
	    JLabel LInfoPriority; 
	    JLabel LInfoPos; 
	    JLabel LInfoSize; 
	    
	    TitledBorder InfoTitle;
	    
	   
	    /**
	     * Receives enable changes (803) and priority drops (804); all reads go to pCmdManager
	     * instead.
	     */
	    CommandSink pParamChangeListener;
	    
	    WindowStateFrame(int CompID, String BundlePath,CommandManager pCmdManager, ProductConfig ProdConfig, CommandSink  pParamChangeListener) 
	    {
	        super();
	        int x, y, nCnt;		   
	        int nRow, nCol;
		    this.pParamChangeListener = pParamChangeListener;		  
		    this.ProdConfig = ProdConfig;
		    this.pCmdManager = pCmdManager;
		    this.CompID = CompID;
		    
		    nCnt =0;
		     
		     // Counts the existing window numbers from 1 to windowCount; all three arrays get this
		     // size and are filled densely, so slot x need not hold window x+1.
		     for (x=1; x<=ProdConfig.windowCount; x++) if (ProdConfig.hasWindow(x)) nCnt++; 
		     WinEnableBtnList = new CursorPointerButton[nCnt];
		     PrtButtons = new JButton[nCnt];
		     PrtImgIcons = new ImageIcon[nCnt];
		     
		     x=0;
		     for (y=1; y<=ProdConfig.windowCount; y++) 
		     {
		    	  
		    	  if(ProdConfig.hasWindow(y)) 
	              {
		    		  WinEnableBtnList[x] = new CursorPointerButton(Cursor.HAND_CURSOR);
		    		  
		    		   WindowControlFrame.loadButtonIcons(BundlePath, WinEnableBtnList[x], "win_" + y); 		                    
		    		   WinEnableBtnList[x].addActionListener(this);

		    		   WinEnableBtnList[x].addMouseListener(new HoverListener());
		    		   // The window number is parsed back from this name by the action handler,
		    		   // the hover popup and updateFromManager.
		    		   WinEnableBtnList[x].setName(String.valueOf(y));

		    		   PrtButtons[x] = new JButton();
		    		   PrtButtons[x].setMargin(new Insets(0,0,0,0));
		    		   PrtButtons[x].setFocusable(false);
		    		   PrtButtons[x].setContentAreaFilled(false);
		    		   PrtButtons[x].setBorderPainted(false);
		    		   // Icon files are numbered by slot, not by window number, so PrtImgIcons[i]
		    		   // is the image for priority i+1, which updateFromManager relies on.
		    		   PrtImgIcons[x] = new ImageIcon(com.rgb.cmdproc.ResourceLoader.getResource(BundlePath, "prt_" + (x+1) + ".gif"));
		    		   PrtButtons[x].setIcon(PrtImgIcons[x]);
		    		   // The pressed icon is the same as the normal one, so clicking to start a
		    		   // drag does not change the button's look.
		    		   PrtButtons[x].setPressedIcon(PrtImgIcons[x]);
		    		   PrtButtons[x].setPreferredSize(new Dimension(PrtImgIcons[x].getIconWidth(), PrtImgIcons[x].getIconHeight()));
		    		   PrtButtons[x].setMinimumSize(PrtButtons[x].getPreferredSize());
		    		   PrtButtons[x].setName(String.valueOf(y));		    		 		                    
		    		   x++;
	              }
	              
		      }
		     
		      // Assign properly the buttons into a grid consisting of x columns and y rows. 
		    if (nCnt > 20) 
		    {
		    	// Picks the row count as the smallest quotient nCnt/d for a divisor d from 2 to 10
		    	// that leaves at most 20; e.g. 24 gives y=3. With no such divisor, two buttons are
		    	// taken out of the grid count and the search repeats, e.g. 23 becomes 21, giving
		    	// y=3 and 7 columns, and the two leftovers are placed later in an extra row.
		    	do
		    	{
		    		y = Integer.MAX_VALUE;
		    		for (x=2; x<11; x++)
		    			if ((nCnt % x==0) && (nCnt/x <= 20) && (nCnt/x < y)) y = nCnt / x;
		    			
		    		if (y == Integer.MAX_VALUE) nCnt -= 2;
		    	} while(y == Integer.MAX_VALUE); 
		    	
		    } else {
		    	
		    	y = 1; // There's only one row
		    	
		    }
		    
		    x = nCnt / y; // Number of columns
		    // Keeps columns at least as many as rows, using nCnt as the temporary; e.g. 22 first
		    // yields y=11 and x=2, which swaps to 2 rows of 11. The loops below restart nCnt from
		    // zero.
		    if (y > x) 
		    { 
		    	nCnt = x;
		    	x = y;
		    	y = nCnt;  
		    }
		    
		    ButtonPanel btnPanel = new ButtonPanel(); 
		    btnPanel.setLayout(new GridBagLayout());
		    
		    btnPanel.setBorder(BorderFactory.createCompoundBorder(
		    		BorderFactory.createEmptyBorder(5, 5, 5, 5),
		    		BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white, new Color(103, 101, 98), new Color(148, 145, 140)
				    ))); 
		    
		    
		    // Each grid row uses two GridBag rows: the enable button on top and its priority
		    // button directly beneath. nCnt serves as the running array index.
		    for (nCnt=0, nRow=0; nRow<(2*y); nRow=nRow+2) 
		    	for (nCol=0; nCol<x; nCol++, nCnt++) 
		    	{
		    		btnPanel.add(WinEnableBtnList[nCnt], new GridBagConstraints(nCol, nRow, 1, 1, 0, 0, GridBagConstraints.CENTER, 
		    				    GridBagConstraints.NONE, new Insets(5,0,2,0), 0, 0)); 
				
		    		btnPanel.add(PrtButtons[nCnt], new GridBagConstraints(nCol, nRow+1, 1, 1, 0, 0, GridBagConstraints.CENTER, 
		    				GridBagConstraints.NONE, new Insets(5,3,20,0), 0, 0)); 
		    	}
		    // Buttons that do not fill a complete row go into an extra row
		    for (nCol=0; nCnt<WinEnableBtnList.length; nCnt++, nCol++) {
		    	// Buttons left out by the divisor search start again at column 0, in the row pair
		    	// right after the last full one, since nRow already points past it.
		    	btnPanel.add(WinEnableBtnList[nCnt], new GridBagConstraints(nCol, nRow, 1, 1, 0, 0, GridBagConstraints.CENTER, 
	    				    GridBagConstraints.NONE, new Insets(5,0,2,0), 0, 0)); 		
			
			btnPanel.add(PrtButtons[nCnt], new GridBagConstraints(nCol, nRow+1, 1, 1, 0, 0, GridBagConstraints.CENTER, 
					GridBagConstraints.NONE, new Insets(5,3,20,0), 0, 0));
	    	}

		    getContentPane().add(btnPanel);	
		    
	 	    setTitle(" Window State and Priority Control");	         	
	 	    // The size is taken from the first priority icon: width is 100 plus one icon per
	 	    // column, height is 70 plus two icon heights and 30 pixels per row; e.g. 8 columns of
	 	    // 32-pixel icons give width 356.
	 	    setSize((100 + (x * PrtButtons[0].getIcon().getIconWidth())), (70 + (2*y*PrtButtons[0].getIcon().getIconHeight()) + (30*y)));
		    setIconImage(Toolkit.getDefaultToolkit().createImage(com.rgb.cmdproc.ResourceLoader.getResource(BundlePath, "logo_icon.gif")));
		    
				      
			    // Now prepare the window info panel
			    WinPropWindow = new JWindow(this); 
			    
			    // The popup is a JWindow owned by this frame, with fixed captions in the first
			    // column and right-aligned values in the second; showInfo fills the values on each
			    // hover.
			    LInfoSource = new JLabel(); 
			    LInfoLabel = new JLabel(); 
			    LInfoPriority = new JLabel(); 
			    LInfoPos = new JLabel(); 
			    LInfoSize = new JLabel(); 
			    InfoTitle = BorderFactory.createTitledBorder("");
	
			    LInfoSource.setHorizontalAlignment(SwingConstants.RIGHT);
			    LInfoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			    LInfoPriority.setHorizontalAlignment(SwingConstants.RIGHT);
			    LInfoPos.setHorizontalAlignment(SwingConstants.RIGHT);
			    LInfoSize.setHorizontalAlignment(SwingConstants.RIGHT);
			    
			    LInfoSource.setForeground(SetupControlFrame.infoTextColor);
			     LInfoLabel.setForeground(SetupControlFrame.infoTextColor);
			     LInfoPriority.setForeground(SetupControlFrame.infoTextColor);
			     LInfoPos.setForeground(SetupControlFrame.infoTextColor);
			     LInfoSize.setForeground(SetupControlFrame.infoTextColor);
			   
			    JPanel LInfoPanel = new JPanel(new GridBagLayout());
			    	
		    
		     LInfoPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), InfoTitle)); 
			    LInfoPanel.add(new JLabel("Position:"), new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, 
			    		GridBagConstraints.HORIZONTAL, new Insets(0,5,2,0), 0, 0));		
				   
			    LInfoPanel.add(new JLabel("Size:"), new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,5,2,0), 0, 0));			
			    
			    LInfoPanel.add(new JLabel("Source:"), new GridBagConstraints(0, 2, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,5,2,0), 0, 0));
						    
			    LInfoPanel.add(new JLabel("Label:"), new GridBagConstraints(0, 3, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,5,2,0), 0, 0));
							    
			    LInfoPanel.add(new JLabel("Priority:"), new GridBagConstraints(0, 4, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,5,2,0), 0, 0));			
			   
			    
			    LInfoPanel.add(LInfoPos, new GridBagConstraints(1, 0, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(0,0,2,5), 0, 0));
			    
			    LInfoPanel.add(LInfoSize, new GridBagConstraints(1, 1, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,0,2,5), 0, 0));
			   
			    LInfoPanel.add(LInfoSource, new GridBagConstraints(1, 2, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,0,2,5), 0, 0));
			    
				   
			    LInfoPanel.add(LInfoLabel, new GridBagConstraints(1, 3, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,0,2,5), 0, 0));
				    
			    LInfoPanel.add(LInfoPriority, new GridBagConstraints(1, 4, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, 
			    	    		GridBagConstraints.HORIZONTAL, new Insets(5,0,2,5), 0, 0));
			    
			  
			    WinPropWindow.getContentPane().add(LInfoPanel, BorderLayout.CENTER);
			    WinPropWindow.setSize(180, 140);		    
	        
	    }
	    
		/**
		 * Displays information about a virtual window.
		 * @param WinId virtual window index
		 * @param bVisible whether to show the information
		 */
		private void showInfo(int WinId, boolean bVisible) {
		      // The window id is ignored when hiding, which is why the exit handler passes 0.
		      if (!bVisible) 
		      {
		    	  WinPropWindow.setVisible(false);
		      } else {		     		  
		    	
		    	  InfoTitle.setTitle(" Window " + WinId + " info ");
		    	  LInfoPos.setText("X: " +  pCmdManager.getWindowValue(WinId, "WINPROP_DESTINATION_X") + " Y: " + pCmdManager.getWindowValue(WinId, "WINPROP_DESTINATION_Y"));
		    	  LInfoSize.setText(pCmdManager.getWindowValue(WinId, "WINPROP_DESTINATION_WIDTH") + " x " + pCmdManager.getWindowValue(WinId, "WINPROP_DESTINATION_HEIGHT"));
		    	  LInfoPriority.setText(pCmdManager.getWindowValue(WinId,"WINPROP_PRIORITY"));
		    	  
		   
		    	  String LText;
		    	  String LLabel;
		    	  // For model types 10 and 11, the label and format come from the input that the
		    	  // window shows, found by sourceId from the window's source type and number.
		    	  // Other models read them from the window itself.
		    	  if((ProdConfig.modelType == 10) || (ProdConfig.modelType == 11)) 
		    	  { 
		    		  int nLUT;

				    	  nLUT = CommandManager.sourceId(pCmdManager.getWindowValue(WinId, "WINPROP_SIGNAL_SOURCE_TYPE"), pCmdManager.getWindowInt(WinId, "WINPROP_SIGNAL_SOURCE_NUM"));
				    	  LLabel = pCmdManager.getInputValue(nLUT, "INPPROP_LABEL");
				    	  LText = pCmdManager.getInputValue(nLUT, "INPPROP_SIGNAL_FORMAT");
				    	  // Without an input format, the text is the upper-cased type plus the
				    	  // window id; with one, it is type, dash, source number and format.
				    	  if(LText == null) 
				    		  LText =  pCmdManager.getWindowValue(WinId, "WINPROP_SIGNAL_SOURCE_TYPE").toUpperCase() + " " + WinId;
				    	  else
				    		  LText = pCmdManager.getWindowValue(WinId, "WINPROP_SIGNAL_SOURCE_TYPE").toUpperCase() + "-" + pCmdManager.getWindowValue(WinId, "WINPROP_SIGNAL_SOURCE_NUM") + " " + LText;
				    		  // Despite its indentation, this runs after either branch, not only
				    		  // after the else.
				    		  LInfoSource.setText(LText.replaceFirst("COMPOSITE", "COMP"));
				    	 

				} else {

					LLabel = pCmdManager.getWindowValue(WinId, "WINPROP_LABEL");
					 LText = pCmdManager.getWindowValue(WinId, "WINPROP_SIGNAL_SOURCE").toUpperCase() + "-" + String.valueOf(WinId);
					String sFormat = pCmdManager.getWindowValue(WinId, "WINPROP_SIGNAL_FORMAT").toUpperCase();
					// Only PAL and NTSC are appended; e.g. source composite on window 3 with
					// format pal reads COMPOSITE-3 PAL, which is shortened to COMP-3 PAL.
					if(sFormat.equals("PAL") || sFormat.equals("NTSC")) LText += " " + sFormat;
					LInfoSource.setText(LText.replaceFirst("COMPOSITE", "COMP"));
					}
		    	  
		    	  // A null label leaves the previous window's text in place; the placeholder
		    	  // _none_ is shown as a dash.
		    	  if(LLabel != null) 
		    	  {
		    		  if(LLabel.equals("_none_")) LLabel = "-";
		    		  LInfoLabel.setText(LLabel);
		    	  }
		    	  
		    	  // Prefers the left side of the frame with a 5-pixel gap and moves to the right
		    	  // side when that x is negative; e.g. frame x=100 with popup width 180 gives -85,
		    	  // so the popup goes to 100 plus the frame width plus 5.
		    	  int x = this.getX() - WinPropWindow.getWidth() - 5;
		    	  if(x < 0) x = this.getX() + this.getWidth() + 5;
		    	  WinPropWindow.setLocation(x, this.getY());
		    	  WinPropWindow.setVisible(true);
		      }
		  }
	    
		public void refresh() {
			updateFromManager(pCmdManager); 
		}
		
	   /**
	    * Sets each enable button's selection from WINPROP_ENABLE being ON, and its priority icon
	    * from WINPROP_PRIORITY, where priority p selects PrtImgIcons[p-1].
	    */
	   public void updateFromManager(CommandManager in_pCmdManager) {
		   
		   int WindowID;
		   for(int x=0; x<WinEnableBtnList.length; x++) {
			   
	    	   WindowID = Integer.parseInt(WinEnableBtnList[x].getName());
	    	   WinEnableBtnList[x].setSelected(in_pCmdManager.getWindowValue(WindowID,"WINPROP_ENABLE").equals("ON"));
	    	  
	    	   // If a window priority exceeds the number of buttons, all priorities are reset.
	    	   if((in_pCmdManager.getWindowInt(WindowID,"WINPROP_PRIORITY") -1) >= PrtImgIcons.length) 
	    	   { 
	    		   // A priority past the icon count (e.g. 5 with four buttons) sends 804 with the
	    		   // list 1 2 ... n, reloads the window properties and restarts the whole update
	    		   // through refresh, returning so the stale loop does not go on.
	    		   System.out.println("Window priorities have been reset");
	    		   String PrioritySpec = "";
	    		   int WinCounter;
	    		   for(WinCounter=1; WinCounter<=WinEnableBtnList.length; WinCounter++) PrioritySpec += WinCounter + " ";
	    		   in_pCmdManager.sendCommand(804, PrioritySpec.trim());
	    		   in_pCmdManager.loadWindowProps(0);
					refresh();	
					return;
	    	   }
	    		   
	    		   
	    	   PrtButtons[x].setIcon(PrtImgIcons[in_pCmdManager.getWindowInt(WindowID,"WINPROP_PRIORITY") -1]);
	    	   // Keeps the pressed look equal to the newly chosen icon.
	    	   PrtButtons[x].setPressedIcon(PrtButtons[x].getIcon());
	    	   
		   }
	   }
	    
	    /**
	     * Only enable buttons register this frame as action listener, so the source is always an
	     * enable button; its selection is sent as a Boolean under 803 for the window named on it.
	     */
	    public void actionPerformed(ActionEvent e)
	    {
	    	JToggleButton cb = (JToggleButton) e.getSource();
	    	pParamChangeListener.paramChanged(CompID ,  Integer.parseInt(cb.getName()), 803, Boolean.valueOf(cb.isSelected()));
	    }
	 
	    
	    /**
		 * Pops up a window that displays information about the specified virtual window when the mouse hovers over its enable button.
		 */
		 class HoverListener extends MouseAdapter {
			 /**
			  * The window number comes from the hovered enable button's name.
			  */
			 public void mouseEntered(MouseEvent evt) { showInfo(Integer.parseInt(((AbstractButton)evt.getSource()).getName()), true);  }
		     public void mouseExited(MouseEvent evt) { showInfo(0, false);  }
		 }
	    
	    /**
		 * Provides controls for doing the priority button drag-and-drop.
		 */
		class ButtonPanel extends JPanel {
			
				static final long serialVersionUID = 1L;
				
			JButton PrtDrgBtn = null; 	// Store reference to the priority button that is being dragged around
		     Point IconRndrPos = new Point(); 	// Stores current location for priority button icon that the user is dragging around 
			
			/**
			 * Must be built after PrtButtons is filled, since one shared DragListener is attached
			 * here to every priority button for both clicks and motion.
			 */
			ButtonPanel() { 
				super();
				
				DragListener Clk = new DragListener();
				for(int x=0; x<PrtButtons.length; x++) {
					PrtButtons[x].addMouseListener(Clk);
					PrtButtons[x].addMouseMotionListener(Clk);
				}
				
			}
				

			public void paintComponent(Graphics g) {		
				
				super.paintComponent(g);
				// Drawn at the tracked top-left corner. Because paintComponent runs before child
				// components are painted, the icon lies beneath the buttons, which is why
				// mouseDragged hides any button under it.
				if (PrtDrgBtn != null) PrtDrgBtn.getIcon().paintIcon(this, g, IconRndrPos.x, IconRndrPos.y);
				
			}
			
			 
			/**
			 * Controls the drag-and-drop functionality for the priority buttons.
			 */
			 class DragListener extends MouseInputAdapter {
				
				 
				/**
				 * The negated press point inside the button, so the drawn icon keeps the same
				 * offset from the cursor as where it was grabbed.
				 */
				int dragOffsetX;
				int dragOffsetY;
				
				/**
				 * Shows the hand cursor over a priority button and the default cursor after
				 * leaving it.
				 */
				public void mouseExited(MouseEvent evt) {
					Component comp = (Component)evt.getSource();
			        comp.setCursor(Cursor.getDefaultCursor());
			        
				}

			       public void mouseEntered(MouseEvent evt) {
			           Component comp = (Component)evt.getSource();
			           comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			       }
			       
			       /**
			        * Depends on mousePressed having set PrtDrgBtn first.
			        */
			       public void mouseReleased(MouseEvent e) {
			    	    
			    	   IconRndrPos.setLocation(SwingUtilities.convertMouseEvent(PrtDrgBtn, e, ButtonPanel.this).getPoint());
			    	   IconRndrPos.translate(dragOffsetX, dragOffsetY);				 
			    	
			    	   int x;
			    			
					   // Buttons hidden during the drag are shown again before the hit test, which
					   // uses the icon's rectangle at the drop point.
					   for(x=0; x<PrtButtons.length; x++) PrtButtons[x].setVisible(true);
					   // The first button in slot order whose bounds meet that rectangle wins, and
					   // the dragged button itself is part of the scan.
					   for (x=0; x<PrtButtons.length; x++) 
						if(PrtButtons[x].getBounds().intersects(new Rectangle(IconRndrPos.x, IconRndrPos.y, PrtDrgBtn.getIcon().getIconWidth(), PrtDrgBtn.getIcon().getIconHeight())))
						{ 
							// Only the target's icon changes here. The listener gets 804 with the
							// target's window number and the dragged window's priority; e.g.
							// window 5 with priority 2 dropped on window 3's button sends 3 2.
							PrtButtons[x].setIcon(PrtDrgBtn.getIcon());
							pParamChangeListener.paramChanged(CompID , 0, 804, PrtButtons[x].getName() + " " + pCmdManager.getWindowValue(Integer.parseInt(PrtDrgBtn.getName()),"WINPROP_PRIORITY"));
							break;
						}
			    	   
			    
					   // Ends the drag: the source is enabled again, and after repaint the
					   // floating icon is no longer drawn.
					   PrtDrgBtn.setEnabled(true);
					   PrtDrgBtn = null;
					   
					   repaint();
					   
			    	   
			       }

				
			       public void mousePressed(MouseEvent e) {			    	 
				 
				   // Disabled while it is dragged, so its slot shows the disabled look.
				   PrtDrgBtn = (JButton)e.getSource();	
				   PrtDrgBtn.setEnabled(false);
					  
				   dragOffsetX = -e.getX();
				   dragOffsetY = -e.getY();				   
				   	
				   // The panel point plus the negated offset is the button's own top-left; e.g. a
				   // button at 40,60 pressed at 7,5 gives 47,65 minus 7,5, which is 40,60.
				   IconRndrPos.setLocation(SwingUtilities.convertMouseEvent(PrtDrgBtn, e, ButtonPanel.this).getPoint());
				   IconRndrPos.translate(dragOffsetX, dragOffsetY);				 
					 	
					
				   setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					   
				   repaint();				
					   
			       }
		       
		   
					 
			       /**
			        * Drag events come from the pressed button; they are mapped to panel
			        * coordinates and shifted by the grab offset.
			        */
			       public void mouseDragged(MouseEvent me) {
			    	
					  if (PrtDrgBtn != null) 
					  { 
						  setCursor(Cursor.getDefaultCursor());	
							
					      IconRndrPos.setLocation(SwingUtilities.convertMouseEvent((Component)me.getSource(), me, ButtonPanel.this).getPoint());				    
						  IconRndrPos.translate(dragOffsetX, dragOffsetY);
						
						  // A point 10 pixels inside the icon's corner decides which button is
						  // hidden, so only the slot under the icon disappears and the icon drawn
						  // beneath it shows.
						  Point TestPoint = new Point(IconRndrPos);
						  TestPoint.translate(10, 10);
						 
						  for(int x=0; x<PrtButtons.length; x++)  PrtButtons[x].setVisible(!PrtButtons[x].getBounds().contains(TestPoint));
						  					  
						  repaint();
					   }
					  
				   }
			 }
		}
}
