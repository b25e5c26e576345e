/*
 * Lets the user divide a fixed 10000 by 10000 virtual area into rectangles by splitting and moving
 * axis-aligned segments with the mouse, and draws the result scaled to the panel. All segments
 * live in a list and in an array snapshot of that list. The mouse handler picks a highlighted
 * segment on move and grabs it on press. A drag then either cuts a new perpendicular segment from
 * the grab point or slides the grabbed segment, and a release checks and rebuilds the segment set.
 * After each split or release the enclosed rectangles are recomputed and painted as labels.
 */
package wallview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JPanel;

class WindowLayoutEditor extends JPanel  {

	static final long serialVersionUID = 1L;
	
	/**
	 * Working list of segments; pLineBuffer is an array built from it by toArray after every
	 * structural change, so both hold the same objects: setLine on an array entry also changes the
	 * list, and remove with an array entry removes that exact object.
	 */
	private ArrayList<Line2D.Double> LineBuffer;
    Line2D.Double[] pLineBuffer;
    
    /**
     * Index into pLineBuffer of the highlighted segment that presses, drags and releases act on;
     * it is set back to 0 after a split because the array order changes.
     */
    int CurrentLine;
    
    /**
     * Virtual point, rounded to whole units, where the press ray met the current segment; a split
     * cuts from here.
     */
    Point2D.Double TouchDownPos;
    
    private final static Color markColor = new Color(49, 82, 165);
    private final static Color lineColor = new Color(97, 97, 97);
    private final static Color selectedLineColor = new Color(255, 99, 66);
    
    /**
     * All segments are stored in this virtual space and scaled by the panel size when drawn or
     * hit-tested, so the layout stretches with the panel.
     */
    private final static Dimension virtualSize = new Dimension(10000, 10000);
    private final static double maxX = virtualSize.getWidth() - 1;
    private final static double maxY = virtualSize.getHeight() - 1;
    
    /**
     * Used by isCorner to exempt segments that end on a border corner from the connection count
     * made on release.
     */
    private final static Point2D[] cornerPoints = {new Point2D.Double(0, 0), 
    												new Point2D.Double(maxX, 0), 
    												new Point2D.Double(maxX, maxY), 
    												new Point2D.Double(0, maxY)};
    
    private boolean fDragging = false;
    /**
     * 0 means nothing grabbed, 1 a vertical segment, 2 a horizontal one, 3 a split point;
     * handleTouchDown rewrites it on each press and drag event, while LastTDType changes only on a
     * hit, so a later miss does not lose the grab kind that drag and release rely on.
     */
    int TouchDownType;
    int LastTDType;
    
    /**
     * Rectangles from findRectangles, drawn as size and position labels; it stays null until the
     * first split or release.
     */
    private Rectangle2D.Double[] pRectBuf = null;
    
    
    /**
     * Endpoints of the grabbed segment at press time, restored if a move is rejected; as Point
     * objects their coordinates are rounded to integers.
     */
    Point2D CLP1;
    Point2D CLP2;
    
    WindowLayoutEditor()  {
    	super();
    	
    	LineBuffer = new ArrayList<Line2D.Double>();
    	
    	EditorMouseHandler MouseHandler = new EditorMouseHandler();
    	
    	addMouseListener(MouseHandler);
    	addMouseMotionListener(MouseHandler);
    	
    	// The four borders in the order top, left, bottom, right, each spanning a whole edge.
    	LineBuffer.add(new Line2D.Double(0, 0, maxX, 0));
    	LineBuffer.add(new Line2D.Double(0, 0, 0, maxY));
    	LineBuffer.add(new Line2D.Double(0, maxY, maxX, maxY));
    	LineBuffer.add(new Line2D.Double(maxX, 0, maxX, maxY));
    	
    	pLineBuffer = LineBuffer.toArray(new Line2D.Double[LineBuffer.size()]);
    	CurrentLine = 0;
    	
    	TouchDownPos = new Point2D.Double();
    	TouchDownType = 0;
    	
    	CLP1 = new Point();
    	CLP2 = new Point();
    	
    	setBackground(Color.WHITE);
    }
    
    public void paintComponent(Graphics g) {
    	Point2D.Double IPoint = new Point2D.Double();
    	Point TP = new Point();
    	Point TP2 = new Point();
    	
    	BasicStroke bs2 = new BasicStroke(2);
    	BasicStroke bs = new BasicStroke(1);

    	super.paintComponent(g);
    	Graphics2D g2 = (Graphics2D) g;
    	
    	g2.setStroke(bs2);
    	
    	for(int i=0; i<pLineBuffer.length; i++)  {
    		if(i == CurrentLine)  {
    			g2.setPaint(selectedLineColor);
    		} else  {
    			g2.setPaint(lineColor);
    		}
    		
    		virtualToScreen(pLineBuffer[i].getX1(), pLineBuffer[i].getY1(), TP);
    		virtualToScreen(pLineBuffer[i].getX2(), pLineBuffer[i].getY2(), TP2);
    		g2.setStroke(bs2);
    		g2.drawLine(TP.x, TP.y, TP2.x, TP2.y);
    		
    		for(int j=0; j<pLineBuffer.length; j++)  {
    			// Skip a marker when j is the same segment, when i is vertical and j lies on the
    			// same rounded x, when both are horizontal on the same rounded y, when they do not
    			// touch, or when the computed point is NaN (collinear touching segments).
    			if(i == j || 
    					(Math.round(pLineBuffer[i].getX1()) == Math.round(pLineBuffer[i].getX2())
    					&& Math.round(pLineBuffer[i].getX1()) == Math.round(pLineBuffer[j].getX1())
    					&& Math.round(pLineBuffer[i].getX1()) == Math.round(pLineBuffer[j].getX2())) 
    					|| (Math.round(pLineBuffer[i].getY1()) == Math.round(pLineBuffer[i].getY2())
    					&& Math.round(pLineBuffer[i].getY1()) == Math.round(pLineBuffer[j].getY1())
    					&& Math.round(pLineBuffer[i].getY1()) == Math.round(pLineBuffer[j].getY2()))
    					|| !intersectLines(pLineBuffer[i], pLineBuffer[j], IPoint) || 
    					Double.isNaN(IPoint.getX()) || Double.isNaN(IPoint.getY()))  {
    				continue;
    			}
    			
    			g2.setStroke(bs);
    			g2.setPaint(markColor);
    			virtualToScreen(IPoint.getX(), IPoint.getY(), TP);
    			// A 4 by 4 pixel square centred on the junction.
    			g2.fillRect(TP.x - 2, TP.y - 2, 4, 4);
    		}
    		
    		g2.setStroke(bs);
    		g2.setPaint(markColor);
    		virtualToScreen(TouchDownPos.getX(), TouchDownPos.getY(), TP);

    		// This runs once per segment, with the same outcome each time; case 3 draws the
    		// touch-down marker and then falls through to reset the cursor.
    		switch(TouchDownType)  {
    		case 1:
    			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    			break;
    		case 2:
    			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    			break;
    		case 3:
    			g2.fillRect(TP.x - 2, TP.y - 2, 4, 4);
    		default:
    			setCursor(Cursor.getDefaultCursor());
    			break;
    		}
    	}
    	
    	if(pRectBuf != null)  {
	    	g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
	    	Color labelColor = new Color(99, 115, 181);
	    	g2.setPaint(labelColor);
	    	
	    	// Labels show the top-left corner and the size divided by 10, so the full 10000-unit
	    	// width reads as 1000.
	    	for(int i=0; i<pRectBuf.length; i++)  {
	    		Point TPT = new Point();
	    		virtualToScreen(pRectBuf[i].getX(), pRectBuf[i].getY(), TPT);
	    		g2.drawString("X: " + (int)(pRectBuf[i].getX() / 10) + " Y: " + 
	    				(int)(pRectBuf[i].getY() / 10), TPT.x + 5, TPT.y + 15);
	    		virtualToScreen(pRectBuf[i].getCenterX(), pRectBuf[i].getCenterY(), TPT);
	    		g2.drawString((int)(pRectBuf[i].getWidth() / 10) + " x " +
	    				(int)(pRectBuf[i].getHeight() / 10), TPT.x - 25, TPT.y - 5);
	    	}
    	}
    }
    
    /**
     * Scales panel pixels to virtual units; with a 500-pixel-wide panel, x = 250 becomes 250 *
     * 10000 / 500 = 5000, rounded to an integer by Point.
     */
    private void screenToVirtual(double x, double y, Point P)  {
    	Dimension srcSize = getSize();
    	
    	P.setLocation(x * virtualSize.getWidth() / srcSize.getWidth(),
    			y * virtualSize.getHeight() / srcSize.getHeight());
    }
    
    /**
     * Inverse of screenToVirtual: with the same panel, virtual x = 5000 maps back to pixel 250.
     */
    private void virtualToScreen(double x, double y, Point P)  {
    	Dimension srcSize = getSize();

    	P.setLocation(srcSize.getWidth() * x / virtualSize.getWidth(),
    			srcSize.getHeight() * y / virtualSize.getHeight());
    }
    
    /**
     * Tests the two segments for contact with intersectsLine and only then solves the infinite
     * lines by determinants. For example, S1 (0,0)-(10,0) and S2 (5,-5)-(5,5) give DetL1 = 0,
     * DetL2 = 50 and denominator 100, so x = 500 / 100 = 5 and y = 0. When the segments are
     * collinear and touch, numerator and denominator are both 0, so P becomes NaN while the method
     * still returns true.
     */
    static boolean intersectLines(Line2D.Double S1, Line2D.Double S2, Point2D.Double P)  {
    	if(S1.intersectsLine(S2))  {
			double x1 = S1.getX1();
			double y1 = S1.getY1();
			double x2 = S1.getX2();
			double y2 = S1.getY2();
			
			double x3 = S2.getX1();
			double y3 = S2.getY1();
			double x4 = S2.getX2();
			double y4 = S2.getY2();
			double DetL1, DetL2, x, y;
			
			DetL1 = determinant(x1,y1,x2,y2);
			DetL2 = determinant(x3,y3,x4,y4);
			x1 -= x2;
			y1 -= y2;
			x3 -= x4;
			y3 -= y4;
			
			// The denominator is the cross product of the two direction vectors, zero for parallel
			// lines.
			x = determinant(DetL1, x1, DetL2, x3) / determinant(x1, y1, x3, y3);
			y = determinant(DetL1, y1, DetL2, y3) / determinant(x1, y1, x3, y3);
			
			P.setLocation(x, y);
			return true;
    	}
    	
    	return false;
	}
	
	/**
	 * Determinant of the 2x2 matrix with rows (a, b) and (c, d).
	 */
	static double determinant(double a, double b, double c, double d)  {
		return a * d - b * c;
	}
    
    /**
     * Finds rectangles from segment endpoints only, without checking that segments actually join
     * them. A rectangle is kept only if it contains no other found rectangle, so only the smallest
     * cells are returned.
     */
    public static Rectangle2D.Double[] findRectangles(Line2D.Double[] Lines)  {
		ArrayList<Point2D> Points = new ArrayList<Point2D>();
				
		// Collects each distinct endpoint once; Point2D equality compares coordinates, so a point
		// shared by several segments is added only once.
		for(int i=0; i<Lines.length; i++)  {
			boolean fP1Found = false;
			boolean fP2Found = false;
			
			Point2D[] PointBuffer = Points.toArray(new Point2D[Points.size()]);
			
			for(int j=0; j<PointBuffer.length; j++)  {
				if(Lines[i].getP1().equals(PointBuffer[j]))
					fP1Found = true;
				
				if(Lines[i].getP2().equals(PointBuffer[j]))
					fP2Found = true;
			}
			
			if(fP1Found == false)
				Points.add(Lines[i].getP1());
			
			if(fP2Found == false)
				Points.add(Lines[i].getP2());
		}
		
		Point2D[] PointsArr = Points.toArray(new Point2D[Points.size()]);
		ArrayList<Rectangle2D.Double> Rects = new ArrayList<Rectangle2D.Double>();
		
		 // Tries every ordered choice of four different points, taken as top-left, top-right,
		 // bottom-left and bottom-right.
		 for(int i=0; i<PointsArr.length; i++)  {
		 for(int j=0; j<PointsArr.length; j++)  {
		 for(int k=0; k<PointsArr.length; k++)  {
		 for(int l=0; l<PointsArr.length; l++)  {
			 if (i == j || i == k || i == l || j == k || k == l || j == l)
				 continue;
			 
			 // j must be right of i on the same y, k below i on the same x, and l at (j.x, k.y);
			 // exact double equality is required.
			 if (PointsArr[j].getX() > PointsArr[i].getX() &&
					 PointsArr[k].getY() > PointsArr[i].getY() &&
					 PointsArr[j].getY() == PointsArr[i].getY() &&
					 PointsArr[k].getX() == PointsArr[i].getX() &&
					 PointsArr[l].getX() == PointsArr[j].getX() &&
					 PointsArr[l].getY() == PointsArr[k].getY())
				 	Rects.add(new Rectangle2D.Double(PointsArr[i].getX(), PointsArr[i].getY(), 
					 		PointsArr[j].getX() - PointsArr[i].getX(),
					 		PointsArr[k].getY() - PointsArr[i].getY()));
		 }}}}
		
		Rectangle2D.Double[] RectsArr = Rects.toArray(new Rectangle2D.Double[Rects.size()]);
		Rects.clear();
		
		// Drops every rectangle that encloses another one; a 2-cell strip contains both of its
		// cells, so only the cells remain.
		for(int i=0; i<RectsArr.length; i++)  {
			boolean fContainedRect = false;
			
			for(int j=0; j<RectsArr.length; j++)  {
				if(i == j)
					continue;
				
				if(RectsArr[i].contains(RectsArr[j]))  {
					fContainedRect = true;
					break;
				} 
			}
			
			if(!fContainedRect)  {
				Rects.add(RectsArr[i]);
			}
		}
		
		return Rects.toArray(new Rectangle2D.Double[Rects.size()]);
	}
    
    /**
     * Casts four rays from the pointer to the top, left, right and bottom edges and accepts the
     * first one that meets the current segment within 50 virtual units. On a hit it records the
     * grab kind and point and returns true; on a miss it clears TouchDownType only.
     */
    private boolean handleTouchDown(MouseEvent me)  {
    	Point MP = me.getPoint();
    	Dimension srcSize = getSize();
    	Point2D.Double IPoint = new Point2D.Double();
    	
    	double MPX = MP.getX() * virtualSize.getWidth() / srcSize.getWidth();
    	double MPY = MP.getY() * virtualSize.getHeight() / srcSize.getHeight();
    	
    	Line2D.Double[] pCursors = {new Line2D.Double(MPX, 0, MPX, MPY), 
    				new Line2D.Double(0, MPY, MPX, MPY), 
    				new Line2D.Double(maxX, MPY, MPX, MPY),
    				new Line2D.Double(MPX, maxY, MPX, MPY)};
    	
    	for(int i=0; i<pCursors.length; i++)  {
    		if(intersectLines(pCursors[i], pLineBuffer[CurrentLine], IPoint))  {
    			// 50 virtual units is 5 pixels on a 1000-pixel-wide panel.
    			if(IPoint.distance(MPX, MPY) >= 50)  {
    	    		continue;
    	    	}
    	    	
    	    	// A left-button hit marks a split point; a right-button hit grabs the whole
    	    	// segment for moving.
    	    	if(me.getButton() == MouseEvent.BUTTON1)  {
    	    		LastTDType = 3;  // Split point touch down
    	    		TouchDownType = 3;
    	    	} else if(me.getButton() == MouseEvent.BUTTON3)  {
    	    		// A segment counts as horizontal when its rounded end y values match,
    	    		// otherwise as vertical.
    	    		if(Math.round(pLineBuffer[CurrentLine].getY1()) == 
    	    				Math.round(pLineBuffer[CurrentLine].getY2()))  {
    	    			LastTDType = 2;  // Horizontal line touch down
    	    			TouchDownType = 2;
    	    		} else  {
    	    			LastTDType = 1;  // Vertical line touch down
    	    			TouchDownType = 1;
    	    		}
    	    		
    	    		// Saves the original endpoints so mouseReleased can restore them.
    	    		CLP1.setLocation(pLineBuffer[CurrentLine].getP1());
    	    		CLP2.setLocation(pLineBuffer[CurrentLine].getP2());
    	    	}
    	    	
    	    	TouchDownPos.setLocation(Math.round(IPoint.getX()), Math.round(IPoint.getY()));
    			return true;
    		}
    	}
    	
    	TouchDownType = 0;
    	return false;
    }
    
    private  class EditorMouseHandler extends MouseAdapter implements MouseMotionListener  {
    	
    	boolean wasPressed;
    	
    	/**
    	 * Moves the highlight to the first other segment in array order whose ray intersection
    	 * lies within 40 virtual units. Because the ray tests stop at the first true result,
    	 * IPoint holds that ray's hit only.
    	 */
    	public void mouseMoved(MouseEvent arg0) {
			Point MP = arg0.getPoint();
			Dimension srcSize = getSize();
			Point2D.Double IPoint = new Point2D.Double();
			
			double MPX = MP.getX() * virtualSize.getWidth() / srcSize.getWidth();
			double MPY = MP.getY() * virtualSize.getHeight() / srcSize.getHeight();
			
			for(int i=0; i<pLineBuffer.length; i++)  {
				if(i == CurrentLine || !(intersectLines(new Line2D.Double(MPX, 0, MPX, MPY), 
						pLineBuffer[i], IPoint) ||
						intersectLines(new Line2D.Double(0, MPY, MPX, MPY),	
								pLineBuffer[i], IPoint) || 
						intersectLines(new Line2D.Double(maxX, MPY, MPX, MPY),
								pLineBuffer[i], IPoint) ||
						intersectLines(new Line2D.Double(MPX, maxY, MPX, MPY),
								pLineBuffer[i], IPoint)))  {
					continue;
				}
				
				if(IPoint.distance(MPX, MPY) >= 40)  {
					continue;
				}
				
				CurrentLine = i;
				repaint();
				break;
			}
		}
		
		/**
		 * Dragging starts when a drag event misses the touch-down test right after a press or drag
		 * event that hit. From then on, a grabbed segment follows the pointer, or, for a split
		 * point, a single cut is made.
		 */
		public void mouseDragged(MouseEvent MV) {
			boolean fTD = handleTouchDown(MV);
			
			if(!fTD && wasPressed)  {
				fDragging = true;
			}
			
			wasPressed = fTD;
			
			if(fDragging)  {
				Point P = new Point();
				screenToVirtual(MV.getPoint().getX(), 
						MV.getPoint().getY(), P);
				
				if(LastTDType != 3)  {
					// getP1 and getP2 return new points, so the edited copies are written back
					// with setLine.
					Point2D P1 = pLineBuffer[CurrentLine].getP1();
					Point2D P2 = pLineBuffer[CurrentLine].getP2();
					
					if(LastTDType == 1)  {
						P1.setLocation(P.getX(), P1.getY());
						P2.setLocation(P.getX(), P2.getY());
					} else  {
						P1.setLocation(P1.getX(), P.getY());
						P2.setLocation(P2.getX(), P.getY());
					}
					
					pLineBuffer[CurrentLine].setLine(P1, P2);
				} else  {
					// Picks the side the pointer is on. The sign is flipped for segments drawn
					// bottom-to-top or left-to-right, so the cut always runs perpendicular from
					// the touch-down point toward the pointer's side, up to the border.
					int ccwPoint = pLineBuffer[CurrentLine].relativeCCW(P);
					int SRC = 0;
					Line2D.Double CutLine;
					
					if(Math.round(pLineBuffer[CurrentLine].getX1()) == 
							Math.round(pLineBuffer[CurrentLine].getX2()))  {
						if(pLineBuffer[CurrentLine].getY2() <
								pLineBuffer[CurrentLine].getY1())
							ccwPoint = -ccwPoint;
						
						if(ccwPoint < 0)  {
							CutLine = new Line2D.Double(TouchDownPos, 
									new Point2D.Double(0, TouchDownPos.getY()));
						} else  {
							CutLine = new Line2D.Double(TouchDownPos, 
									new Point2D.Double(maxX, TouchDownPos.getY()));
						}
					} else  {
						if(pLineBuffer[CurrentLine].getX2() >
								pLineBuffer[CurrentLine].getX1())
							ccwPoint = -ccwPoint;
						
						if(ccwPoint >= 0)  {
							CutLine = new Line2D.Double(TouchDownPos, 
									new Point2D.Double(TouchDownPos.getX(), maxY));
						} else  {
							CutLine = new Line2D.Double(TouchDownPos, 
									new Point2D.Double(TouchDownPos.getX(), 0));
						}
					}
					
					// Finds the segment nearest to the touch-down point that the cut crosses; SRC
					// is its index and NMIP the crossing point.
					double minDistance = Double.MAX_VALUE;
					Point2D.Double NIP = new Point2D.Double();
					Point2D.Double NMIP = new Point2D.Double();

					for(int i=0; i<pLineBuffer.length; i++)  {
						if(i == CurrentLine)
							continue;
						
						if(intersectLines(pLineBuffer[i], CutLine, NIP))  {
							double nd = NIP.distance(TouchDownPos);
							
							if(nd < minDistance)  {
								minDistance = nd;
								SRC = i;
								NMIP.setLocation(NIP);
							}
						}
					}
					
					// The cut is shortened to end at that nearest crossing; then the current
					// segment and the crossed segment are each replaced by two halves meeting at
					// their split point.
					CutLine.setLine(TouchDownPos, NMIP);
					LineBuffer.add(CutLine);
					
					LineBuffer.add(new Line2D.Double(pLineBuffer[CurrentLine].getP1(), TouchDownPos));
					LineBuffer.add(new Line2D.Double(TouchDownPos, pLineBuffer[CurrentLine].getP2()));
					LineBuffer.remove(pLineBuffer[CurrentLine]);

					LineBuffer.add(new Line2D.Double(pLineBuffer[SRC].getP1(), NMIP));
					LineBuffer.add(new Line2D.Double(NMIP, pLineBuffer[SRC].getP2()));
					LineBuffer.remove(pLineBuffer[SRC]);
					
					pLineBuffer = LineBuffer.toArray(new Line2D.Double[LineBuffer.size()]);
					
					// Rewrites horizontal segments to run left to right and vertical ones top to
					// bottom; the sign flips in the split code depend on this order.
					for(int i=0; i<pLineBuffer.length; i++)  {
						if(pLineBuffer[i].getX1() > pLineBuffer[i].getX2() &&
								Math.round(pLineBuffer[i].getY1()) == Math.round(pLineBuffer[i].getY2()))  {
							pLineBuffer[i].setLine(pLineBuffer[i].getX2(), pLineBuffer[i].getY1(),
									pLineBuffer[i].getX1(), pLineBuffer[i].getY2());
						}
						
						if(pLineBuffer[i].getY1() > pLineBuffer[i].getY2() &&
								Math.round(pLineBuffer[i].getX1()) == Math.round(pLineBuffer[i].getX2()))  {
							pLineBuffer[i].setLine(pLineBuffer[i].getX1(), pLineBuffer[i].getY2(),
									pLineBuffer[i].getX2(), pLineBuffer[i].getY1());
						}
					}

					
					fDragging = false;
					// Indices changed with the rebuild, so the highlight goes back to the first
					// segment.
					CurrentLine = 0;
					
					pRectBuf = findRectangles(pLineBuffer);
				}
				
				repaint();
			}
		}
		
		public void mousePressed(MouseEvent arg0) {
			wasPressed = handleTouchDown(arg0);	
			repaint();
		}
		
		/**
		 * Split-point or empty grabs just reset state. A moved segment is kept only if it crosses
		 * at least two other segments; those two are split at the crossings, collinear pieces left
		 * without a third joining segment are merged, and the whole edit is undone if the result
		 * fails the connection check.
		 */
		public void mouseReleased(MouseEvent MV) {
			if(LastTDType == 3 || LastTDType == 0)  {
				fDragging = false;
				LastTDType = TouchDownType = 0;
				repaint();
				
				return;
			}
			
			Point2D.Double IPoint = new Point2D.Double();
			Line2D.Double IPLine1L = null;
			Line2D.Double IPLine2L = null;
			
			// Takes the first two segments, in array order, that cross the moved one at a real
			// point, leaving out collinear contacts (NaN).
			for(int i=0; i<pLineBuffer.length; i++)  {
				if(i == CurrentLine)
					continue;
				
				if(intersectLines(pLineBuffer[CurrentLine], 
						pLineBuffer[i], IPoint) && !Double.isNaN(IPoint.getX()) && 
						!Double.isNaN(IPoint.getY()))  {
					if(IPLine1L == null)  {
						IPLine1L = pLineBuffer[i];
					} else  if(IPLine2L == null)  {
						IPLine2L = pLineBuffer[i];
					}
				}
			}
			
			// Fewer than two crossings: the segment snaps back to where it was at press.
			if(IPLine1L == null || IPLine2L == null)  {
				pLineBuffer[CurrentLine].setLine(CLP1, CLP2);
			} else  {
				// Copies every segment, with the moved one at its original position, so a rejected
				// edit can be restored.
				Line2D.Double[] LinesBackup = new Line2D.Double[pLineBuffer.length];
				
				for(int i=0; i<LinesBackup.length; i++)  {
					LinesBackup[i] = new Line2D.Double(pLineBuffer[i].getP1(),
							pLineBuffer[i].getP2());
				}
				
				LinesBackup[CurrentLine].setLine(CLP1, CLP2);

				intersectLines(pLineBuffer[CurrentLine], IPLine1L, IPoint);
				
				Line2D.Double LNL1a = new Line2D.Double(IPLine1L.getP1(), IPoint);
				Line2D.Double LNL1b = new Line2D.Double(IPoint, IPLine1L.getP2());
				
				intersectLines(pLineBuffer[CurrentLine], IPLine2L, IPoint);
				
				Line2D.Double LNL2a = new Line2D.Double(IPLine2L.getP1(), IPoint);
				Line2D.Double LNL2b = new Line2D.Double(IPoint, IPLine2L.getP2());
				
				// Rebuilds the list without the two crossed segments, matched by hashCode, and
				// adds their four halves.
				LineBuffer.clear();
				for(int i=0; i<pLineBuffer.length; i++)  {
					if(pLineBuffer[i].hashCode() == IPLine1L.hashCode()
							|| pLineBuffer[i].hashCode() == IPLine2L.hashCode())  {
						continue;
					} else  {
						LineBuffer.add(pLineBuffer[i]);
					}
				}
				
				LineBuffer.add(LNL1a);
				LineBuffer.add(LNL1b);
				LineBuffer.add(LNL2a);
				LineBuffer.add(LNL2b);
				
				pLineBuffer = LineBuffer.toArray(new Line2D.Double[LineBuffer.size()]);
				
				// NaN from intersectLines marks collinear segments that touch. Where two such
				// pieces share an endpoint that no third segment uses, detachLines removes both
				// and a single merged segment is added.
				for(int i=0; i<pLineBuffer.length; i++)  {
					for(int j=i+1; j<pLineBuffer.length; j++)  {
						if(intersectLines(pLineBuffer[i], 
								pLineBuffer[j], IPoint) && Double.isNaN(IPoint.getX()) && 
								Double.isNaN(IPoint.getY()))  {
							if(pLineBuffer[i].getP2().equals(pLineBuffer[j].getP1()) && 
									!detachLines(i, j, pLineBuffer[i].getP2()))  {
								LineBuffer.add(new Line2D.Double(pLineBuffer[i].getP1(), 
										pLineBuffer[j].getP2()));
							}

							if(pLineBuffer[i].getP1().equals(pLineBuffer[j].getP1()) &&
									!detachLines(i, j, pLineBuffer[i].getP1()))  {
								LineBuffer.add(new Line2D.Double(pLineBuffer[i].getP2(), 
										pLineBuffer[j].getP2()));
							}
							
							if(pLineBuffer[i].getP1().equals(pLineBuffer[j].getP2()) &&
									!detachLines(i, j, pLineBuffer[i].getP1()))  {
								LineBuffer.add(new Line2D.Double(pLineBuffer[i].getP2(), 
										pLineBuffer[j].getP1()));
							}
							
							if(pLineBuffer[i].getP2().equals(pLineBuffer[j].getP2()) &&
									!detachLines(i, j, pLineBuffer[i].getP2()))  {
								LineBuffer.add(new Line2D.Double(pLineBuffer[i].getP1(), 
										pLineBuffer[j].getP1()));
							}
						}
					}
				}
				
				pLineBuffer = LineBuffer.toArray(new Line2D.Double[LineBuffer.size()]);
				
				// Every segment not ending on a border corner must share an endpoint with at least
				// 4 other segments; the first one that does not makes the whole list revert to the
				// backup.
				for(int i=0; i<pLineBuffer.length; i++)  {
					if(isCorner(pLineBuffer[i].getP1()) || 
							isCorner(pLineBuffer[i].getP2()))  {
						continue;
					}
					
					int Connections = 0;
					
					for(int j=0; j<pLineBuffer.length; j++)  {
						if(i == j) continue;
						
						if(pLineBuffer[i].getP1().equals(pLineBuffer[j].getP1()) ||
								pLineBuffer[i].getP1().equals(pLineBuffer[j].getP2()) ||
								pLineBuffer[i].getP2().equals(pLineBuffer[j].getP1()) ||
								pLineBuffer[i].getP2().equals(pLineBuffer[j].getP2()))
							Connections++;
					}
					
					if(Connections < 4)  {
						LineBuffer.clear();
						for(int j=0; j<LinesBackup.length; j++)  {
							LineBuffer.add(LinesBackup[j]);
						}
						
						pLineBuffer = LineBuffer.toArray(new Line2D.Double[LineBuffer.size()]);
						break;
					}
				}
			}
			
			// Rectangles are recomputed from whichever segment set was kept.
			pRectBuf = findRectangles(pLineBuffer);
			
			fDragging = false;
			LastTDType = TouchDownType = 0;
			
			repaint();
		}
		
		/**
		 * Exact coordinate match against the four border corners.
		 */
		private boolean isCorner(Point2D point) {
			boolean isCornerPoint = false;
			
			for(int j=0; j<cornerPoints.length; j++)  {
				if(point.equals(cornerPoints[j]))  {
					isCornerPoint = true;
					break;
				}
			}
			
			return isCornerPoint;
		}
		
		/**
		 * Returns true if a segment other than i and j also ends at point, meaning the joint is
		 * still used. Otherwise it removes i and j from the list and returns false, so the caller
		 * adds the merged segment.
		 */
		private boolean detachLines(int i, int j, Point2D point) {
			boolean detached = false;
			
			for(int k=0; k<pLineBuffer.length; k++)  {
				if(k == i || k == j)
					continue;
				
				if(pLineBuffer[k].getP1().equals(point) ||
					pLineBuffer[k].getP2().equals(point))  {
					detached = true;
					break;
				}
			}
			
			if(!detached)  {
				LineBuffer.remove(pLineBuffer[i]);
				LineBuffer.remove(pLineBuffer[j]);
			}
			
			return detached;
		}
	}
}
