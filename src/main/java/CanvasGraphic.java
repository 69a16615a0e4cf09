/*
 * Draws a line segment with an arrowhead at its end point, plus two ellipse outlines in fixed
 * yellow and blue, on a 200 by 200 AWT canvas. Callers pass geometry through the toma methods and
 * colors through colorChange, and paint reads these fields on each repaint. The setters request no
 * repaint themselves, and nothing is drawn until a line has been supplied.
 */
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

public class CanvasGraphic extends Canvas {

    private Line2D line = null;
    private Ellipse2D ellipse1 = null;
    private Ellipse2D ellipse2 = null;
    Graphics g;
    Graphics2D g2 = (Graphics2D) g;
    private Color colorBg = Color.WHITE;
    private Color colorFg = Color.BLACK;

    public CanvasGraphic() { // constructor

        setSize(200, 200); // tamaño del canvas
    }

    @Override
    public void paint(Graphics g) {

        if (line == null) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        // pintar línea
        int x0 = (int) (line.getP1().getX());
        int y0 = (int) (line.getP1().getY());
        int x1 = (int) line.getP2().getX();
        int y1 = (int) line.getP2().getY();
        System.out.println("Line: " + x0 + " " + y0 + " " + x1 + " " + y1);
        BasicStroke lstroke = new BasicStroke(3);
        g2.setStroke(lstroke);
        g2.setColor(colorFg);
        // Angle of the segment from start to end in radians, used to orient the arrowhead.
        double alfa = Math.atan2((y1 - y0), (x1 - x0));
        g2.drawLine(x0, y0, x1, y1);
        // pintar flecha
        int k = 10;
        double d = 0.5;
        // Each arrow stroke runs k=10 pixels back from the end point at 0.5 rad either side of the
        // line; a horizontal line ending at (100,50) gives alfa=0, so (91,45) here and (91,54)
        // below after int truncation.
        int xa = (int) (x1 - k * Math.cos(alfa + d));
        int ya = (int) (y1 - k * Math.sin(alfa + d));
        g2.drawLine(xa, ya, x1, y1);
        xa = (int) (x1 - k * Math.cos(alfa - d));
        ya = (int) (y1 - k * Math.sin(alfa - d));
        g2.drawLine(xa, ya, x1, y1);

        //pintar elipse. Primera elipse 
        g2.setColor(Color.YELLOW);
        g2.drawOval((int) ellipse1.getX(), (int) ellipse1.getY(),
                (int) ellipse1.getWidth(), (int) ellipse1.getHeight());

        //Pintar segunda elipse
        g2.setColor(Color.BLUE);
        g2.drawOval((int) ellipse2.getX(), (int) ellipse2.getY(),
                (int) ellipse2.getWidth(), (int) ellipse2.getHeight());
    }

    // leo linea
    public void tomaLinea(Line2D linea) {
        line = linea;
    }

    // leo elipse
    public void tomaElipse1(Ellipse2D elipsi) {
        ellipse1 = elipsi;
    }
    
    // leo elipse
    public void tomaElipse2(Ellipse2D elipsi) {
        ellipse2 = elipsi;
    }
    
    // change colors
    public void colorChange(Color colorB, Color colorF) {
        // colorFg only takes effect at the next paint, while colorBg is applied at once as the
        // canvas background.
        colorBg = colorB;
        colorFg = colorF;
        setBackground(colorBg);
    }
}
