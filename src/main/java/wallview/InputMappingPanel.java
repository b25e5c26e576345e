/*
 * Builds a Swing editor for 16 video input connectors and shows it in a modal dialog. Each
 * connector is off or belongs to a composite, S-Video or component group. State lives in two Point
 * arrays, with x as the group type (0 off, 1 composite, 2 S-Video, 3 component) and y as the port
 * number: savedMapping holds what the caller set or last confirmed, and mapping is the working
 * copy edited in a dialog. Clicking the first connector of a group opens a ConnectorMenu popup.
 * Picking a type rewrites mapping, repairs group sizes, renumbers ports and calls refresh, which
 * redraws icons, numbered colour labels and Y/C or Y/Pb/Pr letters; showDialog copies saved into
 * working before showing and back only on OK.
 */
package wallview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

import com.rgb.cmdproc.ResourceLoader;

/**
* This class provides a panel with controls for setting input signal mapping.
*
*/
public class InputMappingPanel implements ActionListener
{
	// colors for each group
	private static final Color[] groupColors = { Color.GRAY, Color.GREEN,
		Color.YELLOW, new Color( 0, 165, 198 ) };

	/**
	 * Replaced by reference in setMapping, so a confirmed dialog writes fresh Points into the
	 * caller's own array.
	 */
	Point[] savedMapping = new Point[ 16 ]; // backing store
	/**
	 * Indexed 0..15 while button names and ConnectorMenu.connector are 1-based, which is the
	 * reason for the connector - 1 and connector + 1 offsets below.
	 */
	Point[] mapping = new Point[ 16 ]; // working (session) input map
	JLabel[] valueLabels = new JLabel[ 16 ];
	JLabel[] groupLabels = new JLabel[ 16 ];
	JButton[] connectorButtons = new JButton[ 16 ];
	/**
	 * Slot order must match the type codes stored in mapping[i].x, because refresh uses that code
	 * directly as the index.
	 */
	ImageIcon[] icons = new ImageIcon[ groupColors.length ];
	/**
	 * Set only by showDialog; while false, clicks and hovering on the connector buttons do
	 * nothing, which gives the information-only view.
	 */
	boolean editable; // whether the connectors can be changed

	/**
	 * Passed to JOptionPane as the message component, so the whole editor appears inside the
	 * standard dialog.
	 */
	JPanel panel; // main container panel

	InputMappingPanel( String SdataPath )
	{
		icons[ 0 ] = new ImageIcon(
			ResourceLoader.getResource( SdataPath, "xls_vmap_off.gif" ) );
		icons[ 1 ] = new ImageIcon(
			ResourceLoader.getResource( SdataPath, "xls_vmap_comp.gif" ) );
		icons[ 2 ] = new ImageIcon(
			ResourceLoader.getResource( SdataPath, "xls_vmap_svideo.gif" ) );
		icons[ 3 ] = new ImageIcon(
			ResourceLoader.getResource( SdataPath, "xls_vmap_cmpnt.gif" ) );
		panel = new JPanel( new BorderLayout() );
		JPanel p = new JPanel( new GridBagLayout() );
		Box box = Box.createHorizontalBox();
		JPanel ports = new JPanel( new FlowLayout( FlowLayout.CENTER, 17, 0 ) ); // numbers
		JPanel n = new JPanel( new FlowLayout( FlowLayout.CENTER, 11, 0 ) ); // mapping buttons
		JPanel vs = new JPanel( new FlowLayout( FlowLayout.CENTER, 24, 15 ) ); // value indicators
		JPanel cs = new JPanel( new FlowLayout( FlowLayout.CENTER, 23, 5 ) ); // letters for components
		JLabel l; // utility label
		// Each connector gets one column in four rows (value label, button, port number, group
		// letter), and every connector starts off with port 0.
		for( int i = 0; i < 16; i++ )
		{
			savedMapping[ i ] = new Point( 0, 0 );
			mapping[ i ] = new Point( 0, 0 );
			connectorButtons[ i ] = new JButton();
			connectorButtons[ i ].setMargin( new Insets( 0, 0, 0, 0 ) );
			connectorButtons[ i ].setFocusable( false );
			connectorButtons[ i ].setContentAreaFilled( false );
			// use the same icon for every button state
			connectorButtons[ i ].setIcon( icons[ 0 ] );
			connectorButtons[ i ].setPressedIcon( icons[ 0 ] );
			connectorButtons[ i ].setSelectedIcon( icons[ 0 ] );
			connectorButtons[ i ].setBorderPainted( false );
			// Preferred, minimum and maximum sizes are set equal to the icon size so the layout
			// can neither stretch nor shrink the button.
			connectorButtons[ i ].setPreferredSize( new Dimension(
				icons[ 0 ].getIconWidth(), icons[ 0 ].getIconHeight() ) );
			connectorButtons[ i ].setMinimumSize(
				connectorButtons[ i ].getPreferredSize() );
			connectorButtons[ i ].setMaximumSize(
				connectorButtons[ i ].getPreferredSize() );
			// The 1-based connector number is stored as the name so actionPerformed, the hover
			// listener and ConnectorMenu can recover it with Integer.parseInt.
			connectorButtons[ i ].setName( String.valueOf( i + 1 ) );
			connectorButtons[ i ].addActionListener( this );
			connectorButtons[ i ].addMouseListener( new ConnectorHoverListener() );

			valueLabels[ i ] = new JLabel();
			valueLabels[ i ].setHorizontalAlignment( JLabel.CENTER );
			valueLabels[ i ].setOpaque( true );
			valueLabels[ i ].setPreferredSize( new Dimension( 17, 15 ) );
			valueLabels[ i ].setMinimumSize( valueLabels[ i ].getPreferredSize() );
			valueLabels[ i ].setMaximumSize( valueLabels[ i ].getPreferredSize() );

			groupLabels[ i ] = new JLabel();
			groupLabels[ i ].setHorizontalAlignment( JLabel.CENTER );
			groupLabels[ i ].setPreferredSize( new Dimension( 18, 15 ) );
			groupLabels[ i ].setMinimumSize( groupLabels[ i ].getPreferredSize() );
			groupLabels[ i ].setMaximumSize( groupLabels[ i ].getPreferredSize() );
			groupLabels[ i ].setForeground( new Color( 8, 40, 132 ) );
			groupLabels[ i ].setFont( groupLabels[ i ].getFont().deriveFont(
				Font.BOLD ) );

			vs.add( valueLabels[ i ] );
			n.add( connectorButtons[ i ] );
			l = new JLabel( String.valueOf( i + 1 ) );
			l.setHorizontalAlignment( JLabel.CENTER );
			l.setPreferredSize( new Dimension( 24, 16 ) );
			l.setMinimumSize( l.getPreferredSize() );
			l.setMaximumSize( l.getPreferredSize() );
			ports.add( l );
			cs.add( groupLabels[ i ] );
		}
		// Legend for the three active group colours; off, drawn gray, has no entry.
		box.add( Box.createHorizontalStrut( 10 ) );
		box.add( createSwatch( groupColors[ 1 ] ) );
		box.add( Box.createHorizontalStrut( 3 ) );
		box.add( new JLabel( "COMPOSITE" ) );
		box.add( Box.createHorizontalStrut( 10 ) );
		box.add( createSwatch( groupColors[ 2 ] ) );
		box.add( Box.createHorizontalStrut( 3 ) );
		box.add( new JLabel( "SVIDEO" ) );
		box.add( Box.createHorizontalStrut( 10 ) );
		box.add( createSwatch( groupColors[ 3 ] ) );
		box.add( Box.createHorizontalStrut( 3 ) );
		box.add( new JLabel( "COMPONENT" ) );
		box.add( Box.createHorizontalGlue() );
		// Rows stack top to bottom as values, buttons, port numbers, group letters, then the
		// legend with extra space above it.
		p.add( vs, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		p.add( n, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		p.add( ports, new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		p.add( cs, new GridBagConstraints( 0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		p.add( box, new GridBagConstraints( 0, 4, 1, 1, 1, 0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets( 15, 0, 5, 0 ), 0, 0 ) );
		p.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createBevelBorder(
			BevelBorder.RAISED, Color.white, Color.white,
			new Color( 103, 101, 98 ), new Color( 148, 145, 140 ) ), BorderFactory
			.createEmptyBorder( 5, 5, 5, 5 ) ) );
		panel.add( p, BorderLayout.NORTH );
		// Draws the all-off start state; refresh reads panel's background, so panel must already
		// exist here.
		refresh();
		editable = false;
	}

	/**
	 * Builds a fixed 10x10 colour square with a black border for the legend.
	 */
	private JLabel createSwatch( Color c )
	{
		JLabel swatch = new JLabel();
		swatch.setOpaque( true );
		swatch.setBackground( c );
		swatch.setBorder( new LineBorder( Color.BLACK, 1 ) );
		swatch.setPreferredSize( new Dimension( 10, 10 ) );
		swatch.setMinimumSize( swatch.getPreferredSize() );
		swatch.setMaximumSize( swatch.getPreferredSize() );
		return swatch;
	}

	/**
	 * Keeps currentMap itself as the saved map and copies each Point into the working map, so
	 * edits touch only copies until a dialog is confirmed. currentMap must hold at most 16
	 * non-null Points, the size of the working array.
	 */
	public void setMapping( Point[] currentMap )
	{
		savedMapping = currentMap;
		for( int i = 0; i < savedMapping.length; i++ )
			mapping[ i ] = new Point( savedMapping[ i ] );
		refresh();
	}

	/**
	 * Pops up a modal dialog, which shows the panel in a dialog window. If the confirm is
	 * true, the dialog is an OK/Cancel dialog and the current mapping is returned if OK
	 * is pressed. If confirm is false, the dialog is an information-only version of the
	 * panel with a simple OK button. In this case, null is always returned.
	 */
	public Point[] showDialog( Component parent, boolean confirm )
	{
		Point[] output = null;
		editable = confirm;
		// Resets the working map from the saved one on every call, so edits from a cancelled
		// dialog are discarded.
		for( int i = 0; i < savedMapping.length; i++ )
			mapping[ i ] = new Point( savedMapping[ i ] );
		refresh();
		if( confirm )
		{
			if( JOptionPane.showConfirmDialog( parent, panel, " Input Video Map",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION )
			{
				// The saved map and the result both get new Point objects, so neither shares
				// instances with the working map that later edits change.
				output = new Point[ savedMapping.length ];
				for( int i = 0; i < savedMapping.length; i++ )
				{
					savedMapping[ i ] = new Point( mapping[ i ] );
					output[ i ] = new Point( mapping[ i ] );
				}
			}
		}
		else
			JOptionPane.showMessageDialog( parent, panel, " Input Video Map", JOptionPane.PLAIN_MESSAGE );
		// Null on Cancel, on closing the dialog, and always in information-only mode.
		return output;
	}

	/**
	 * Letters come from counters that run over the whole strip, not per group, so they come out
	 * right only when S-Video runs come in pairs and component runs in threes, as ConnectorMenu
	 * ensures. For types 2,2,3,3,3 the letters are Y, C, Y, Pb, Pr.
	 */
	private void refresh()
	{
		// refreshes the components according to the mapping
		int svideoLevel = 0; // used to determine per pair which number to use
		int cmptLevel = 0; // used to determine which component letter to show
		try
		{
			for( int i = 0; i < connectorButtons.length; i++ )
			{
				// The type code indexes icons, so a code outside 0..3 throws here before the
				// Invalid group ID check is reached; either way the catch only prints, and later
				// columns keep their old look.
				connectorButtons[ i ].setIcon( icons[ mapping[ i ].x ] );
				connectorButtons[ i ].setPressedIcon( icons[ mapping[ i ].x ] );
				connectorButtons[ i ].setSelectedIcon( icons[ mapping[ i ].x ] );
				// Off connectors show no number and blend into the panel; all others show their
				// port number on the group colour.
				if( mapping[ i ].x == 0 )
				{
					valueLabels[ i ].setBackground( panel.getBackground() );
					valueLabels[ i ].setText( null );
					valueLabels[ i ].setBorder( null );
				}
				else
				{
					valueLabels[ i ].setText( String.valueOf( mapping[ i ].y ) );
					valueLabels[ i ].setBackground( groupColors[ mapping[ i ].x ] );
					valueLabels[ i ].setBorder( new LineBorder( Color.BLACK, 1 ) );
				}
				if( mapping[ i ].x == 0 || mapping[ i ].x == 1 )
					groupLabels[ i ].setText( null );
				else if( mapping[ i ].x == 2 ) // svideo groups two, and alternate Y/C
				{
					if( svideoLevel == 0 )
					{
						groupLabels[ i ].setText( "Y" );
						svideoLevel = 1;
					}
					else
					{
						groupLabels[ i ].setText( "C" );
						svideoLevel = 0;
					}
				}
				else if( mapping[ i ].x == 3 ) // component groups three, and alternate
				// Y/Pb/Pr
				{
					switch( cmptLevel )
					{
						case 0:
							groupLabels[ i ].setText( "Y" );
							cmptLevel++;
							break;
						case 1:
							groupLabels[ i ].setText( "Pb" );
							cmptLevel++;
							break;
						case 2:
							groupLabels[ i ].setText( "Pr" );
							cmptLevel = 0;
					}
				}
				else
					throw ( new Exception( "Invalid group ID" ) );
			}
		}
		catch( Exception e )
		{
			System.out.println( "Error when rendering input mapping panel: "
				+ e.getMessage() );
		}
	}

	/**
	 * Takes a 1-based connector number. An S-Video or component connector starts a group unless
	 * the previous connector has the same type and the same port number; off and composite
	 * connectors are always starts. For x 2,2,2,2 with y 1,1,2,2, connectors 1 and 3 are starts
	 * and 2 and 4 are not.
	 */
	private boolean isGroupStart( int connector )
	{
		boolean isStart = false;
		connector -= 1;
		if( mapping[ connector ].x == 3 ) // component mode
		{
			if( connector - 1 >= 0 ) // not first
			{
				if( mapping[ connector - 1 ].x != 3 ) // not component in another group
					isStart = true;
				else
				// component in another group, but same?
				{
					if( mapping[ connector - 1 ].y != mapping[ connector ].y )
						isStart = true;
				}
			}
			else
				// first and not off
				isStart = true;
		}
		else if( mapping[ connector ].x == 2 ) // S-Video mode
		{
			if( connector - 1 >= 0 ) // not first
			{
				if( mapping[ connector - 1 ].x != 2 ) // not S-Video in another group
					isStart = true;
				else
				// S-Video in another group, but same?
				{
					if( mapping[ connector - 1 ].y != mapping[ connector ].y )
						isStart = true;
				}
			}
			else
				// first and not off
				isStart = true;
		}
		else
			isStart = true;
		return isStart;
	}

	public void actionPerformed( ActionEvent e )
	{
		if( !editable )
			return;
		JButton button = (JButton)e.getSource();
		// Only the first connector of a group opens the type menu, so a group is always changed
		// from its start.
		if( isGroupStart( Integer.parseInt( button.getName() ) ) )
			new ConnectorMenu( button );
	}

	/**
	 * Shows a hand cursor only over connectors that would open the menu, using the same test as
	 * actionPerformed.
	 */
	class ConnectorHoverListener extends MouseAdapter
	{
		public void mouseEntered( MouseEvent e )
		{
			if( !editable )
				return;
			JButton button = (JButton)e.getSource();
			if( isGroupStart( Integer.parseInt( button.getName() ) ) )
				button.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		}

		/**
		 * Resets the cursor whether or not the panel is editable, so the hand cursor never
		 * lingers.
		 */
		public void mouseExited( MouseEvent e )
		{
			( (Component)e.getSource() ).setCursor( Cursor
				.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
	}

	/**
	 * A popup built fresh on each click for one connector; picking an item rewrites the working
	 * map and redraws it.
	 */
	class ConnectorMenu implements ActionListener
	{
		JRadioButtonMenuItem offItem, compositeItem, svideoItem, componentItem;
		int connector;
		/**
		 * Type when the menu opened, used to tell how many following connectors belonged to the
		 * old group.
		 */
		int originalType;

		ConnectorMenu( JButton src )
		{
			connector = Integer.parseInt( src.getName() );
			originalType = mapping[ connector - 1 ].x;
			JPopupMenu popup = new JPopupMenu( "Connector: " + connector );
			// The items are not in a ButtonGroup; the current type is only preselected, and the
			// whole menu is rebuilt on every click.
			offItem = new JRadioButtonMenuItem( "OFF", originalType == 0 );
			compositeItem = new JRadioButtonMenuItem( "COMPOSITE",
				originalType == 1 );
			svideoItem = new JRadioButtonMenuItem( "SVIDEO", originalType == 2 );
			componentItem = new JRadioButtonMenuItem( "COMPONENT", originalType == 3 );
			popup.add( offItem );
			popup.add( compositeItem );
			// allow selecting S-Video if this isn't the last connector
			if( connector <= 15 )
				popup.add( svideoItem );
			// allow selecting Component if this isn't the last 2 connectors
			if( connector <= 14 )
				popup.add( componentItem );
			offItem.addActionListener( this );
			compositeItem.addActionListener( this );
			svideoItem.addActionListener( this );
			componentItem.addActionListener( this );
			// Each item's name is its type code, which actionPerformed reads back.
			offItem.setName( String.valueOf( 0 ) );
			compositeItem.setName( String.valueOf( 1 ) );
			svideoItem.setName( String.valueOf( 2 ) );
			componentItem.setName( String.valueOf( 3 ) );
			// Shown 12 pixels right of and below the button's top-left corner.
			popup.show( src, 12, 12 );
		}

		/**
		 * Applies the chosen type, then repairs group sizes and renumbers ports across the whole
		 * strip.
		 */
		public void actionPerformed( ActionEvent e )
		{
			int type = Integer.parseInt( ( (JRadioButtonMenuItem)e.getSource() )
				.getName() );
			// do nothing if user still hasn't changed
			if( type == originalType )
				return;
			// apply the new type, then clear or extend the following connectors
			// (needed because it could be changing from S-Video or Component)
			mapping[ connector - 1 ].x = type;
			// The clicked index is connector - 1, so mapping[connector] and mapping[connector + 1]
			// are the next two connectors. Off or composite frees the partners of an old S-Video
			// or component group, S-Video claims the next connector and frees a leftover third
			// component, and component claims the next two. Claiming can cut into a neighbouring
			// group, which the passes below repair.
			switch( type )
			{
				case 0:
				case 1:
					if( originalType == 2 )
						mapping[ connector ].x = 0;
					if( originalType == 3 )
					{
						mapping[ connector + 1 ].x = 0;
						mapping[ connector ].x = 0;
					}
					break;
				case 2:
					mapping[ connector ].x = 2;
					if( originalType == 3 && connector + 1 < mapping.length )
						mapping[ connector + 1 ].x = 0;
					break;
				case 3:
					mapping[ connector + 1 ].x = 3;
					mapping[ connector ].x = 3;
					break;
			}
			// check alignment
			int howMany = 0;
			// if S-Video was used, make sure it's in pairs
			for( int i = 0; i <= mapping.length; i++ )
			{
				// The loop runs to i == mapping.length on purpose: mapping[16] throws, and the
				// catch then closes the last run as if an off connector followed. A run of odd
				// length leaves howMany at 1, and its last connector is set off; for x 2,2,2,0,
				// connector 3 becomes off.
				try
				{
					if( mapping[ i ].x != 2 )
						throw ( new Exception() );
					else
						howMany++;
					if( howMany == 2 )
						howMany = 0;
				}
				catch( Exception exc )
				{
					if( howMany == 1 )
						mapping[ i - 1 ].x = 0;
					// howMany is 0 after the final sentinel pass too, so the component loop starts
					// from zero.
					howMany = 0;
				}
			}
			// if Component was used, make sure it's in 3
			for( int i = 0; i <= mapping.length; i++ )
			{
				// Uses the same sentinel; at the end of a run howMany is its length mod 3, and
				// that many trailing connectors are set off. For x 3,3,3,3,3,0 the counts go
				// 1,2,0,1,2, so at i = 5 indices 3 and 4 are cleared.
				try
				{
					if( mapping[ i ].x != 3 )
						throw ( new Exception() );
					else
						howMany++;
					if( howMany == 3 )
						howMany = 0;
				}
				catch( Exception exc )
				{
					for( ; howMany > 0; howMany-- )
					{
						mapping[ i - howMany ].x = 0;
					}
				}
			}
			// do the labeling
			int cmptLevel = 0, svideoLevel = 0;
			// set the ports of the different groups
			int Cport = 0, Yport = 0, Sport = 0;
			// Renumbers ports in strip order: each composite connector gets the next composite
			// number, and each S-Video pair or component triple shares one number. For x
			// 1,2,2,1,3,3,3 the y values become 1,1,1,2,1,1,1. Off connectors keep their old y,
			// which refresh does not show.
			for( int i = 0; i < mapping.length; i++ )
			{
				if( mapping[ i ].x == 1 )
				{
					Cport++;
					mapping[ i ].y = Cport;
				}
				else if( mapping[ i ].x == 2 )
				{
					if( svideoLevel == 0 )
					{
						Sport++;
						mapping[ i ].y = Sport;
						svideoLevel++;
					}
					else
					{
						mapping[ i ].y = Sport;
						svideoLevel = 0;
					}
				}
				else if( mapping[ i ].x == 3 )
				{
					switch( cmptLevel )
					{
						case 0:
							Yport++;
							mapping[ i ].y = Yport;
							cmptLevel++;
							break;
						case 1:
							mapping[ i ].y = Yport;
							cmptLevel++;
							break;
						case 2:
							mapping[ i ].y = Yport;
							cmptLevel = 0;
					}
				}
			}
			// Redraws the strip from the repaired and renumbered map.
			refresh();
		}
	}
}
