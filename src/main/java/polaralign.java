import Jama.Matrix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.text.MaskFormatter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The application lives on the frame field built in initComponents, not on this JFrame object,
 * which serves as the parent of the file dialogs. The pick counters, point arrays and centers are
 * instance fields shared by the listeners created in initComponents and in the open-image
 * handlers.
 */
public class polaralign extends JFrame{

    /* Menu */
    private JDialog dialogo;
    /**
     * One chooser serves both open actions; each sets the image filter and its own title before
     * showing it, and the same chooser instance keeps the last folder between uses.
     */
    private JFileChooser seleccionarArchivo;
	private FileNameExtensionFilter  filtroImagenes;
	private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenuBar jMenuBar1;
    private JMenuItem menuOpenSkyImage;
    private JMenuItem menuOpenMountImage;
    private JMenuItem menuAddImages;
    private JMenuItem menuAbout;
    
    /* Imagene  */
    private JPanel picturePanel;
    /**
     * Image views for the sky picture, the mount picture and the merged picture; each is wrapped
     * by the scroll pane with the same digit and shown in frame1, frame2 and frame3.
     */
    private ImagePanel picturePanel1;
    private ImagePanel picturePanel2;
    private ImagePanel picturePanel3;
    /**
     * These field scroll panes are replaced in initComponents, which wraps the panels created
     * there; at field initialization the views passed here are still null.
     */
    private JScrollPane panel=new JScrollPane(picturePanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    private JScrollPane panel1=new JScrollPane(picturePanel1,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    private JScrollPane panel2=new JScrollPane(picturePanel2,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    private JScrollPane panel3=new JScrollPane(picturePanel3);
    /**
     * Scroll panes for the two point tables, also rebuilt in initComponents around taula1 and
     * taula2.
     */
    private JScrollPane pantable1= new JScrollPane(null,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
    private JScrollPane pantable2= new JScrollPane(null,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
    private JPanel p1=new JPanel();
    private JPanel p2=new JPanel();
    private JPanel p3=new JPanel();
    private JPanel p4=new JPanel();
    private JPanel p5=new JPanel();
    private JPanel p6=new JPanel();
    private JPanel p7=new JPanel();
    private JFrame frame;
    private JFrame frame1;
    private JFrame frame2;
    private JFrame frame3;

    /* Controls  */
    private JTable taula1=new JTable();
	private JTable taula2=new JTable();
	/* Etiquetes (labels) */
	private JLabel etiq1=new JLabel(" SKY PICTURE COORD ");
	/**
	 * etiq1 and etiq2 show the last clicked point of each picture, etiq3 and etiq4 the computed
	 * centers, and etiq7 and etiq8 the displacement results.
	 */
	private JLabel etiq2=new JLabel(" MOUNT PICTURE COORD ");
	private JLabel etiq3=new JLabel(" SKY CENTER COORD ");
	private JLabel etiq4=new JLabel(" MOUNT CENTER COORD ");
	/**
	 * etiq5 and etiq6 start blank and receive the sky and mount warnings: empty table, too few
	 * ticked pairs, full table.
	 */
	private JLabel etiq5=new JLabel(" ");
	private JLabel etiq6=new JLabel(" ");
	private JLabel etiq7=new JLabel(" Displacement in pixels ");
	private JLabel etiq8=new JLabel(" Error in pixels ");
	private JLabel etiq9=new JLabel(" Arcsec/pixels ");
	private JLabel etiq10=new JLabel(" Atmospheric Refraction arcsec ");
	private JLabel etiq11=new JLabel(" Atmospheric Refraction pixels ");
	private JLabel etiq12=new JLabel(" Input Latitute value degrees ");
	private JLabel etiq13=new JLabel(" Image scale (arcsec/pixel) ");
	/* Botons  */
	private JButton boto1=new JButton("  Calculate Sky Center  ");
	private JButton boto2=new JButton("Calculate Mount Center");
	private JButton boto3=new JButton("        Clear sky table        ");
	private JButton boto4=new JButton("     Clear mount table     ");
	private JButton boto5=new JButton("   Calculate displacement   ");
	private JButton boto6=new JButton(" Night ");
	private JButton boto7=new JButton(" Day ");
	private JCheckBox cb1=new JCheckBox(" Atmospheric Refraction ");
	/* Info control  */
    private JTextField input10=new JTextField();
	/**
	 * input10 and input11 are read-only outputs of calculateRef: the refraction in whole
	 * arcseconds and in whole pixels.
	 */
	private JTextField input11=new JTextField();
	/**
	 * input2 takes the latitude in degrees and input3 the image scale in arcseconds per pixel;
	 * calculateRef reads both as text and changes nothing while either is empty.
	 */
	private JFormattedTextField input2=new JFormattedTextField();
	private JFormattedTextField input3=new JFormattedTextField();
	private JTextArea  text1=new JTextArea();
	/**
	 * Small canvas that shows the displacement direction drawn by pintaLinia and pintaElipsi and
	 * takes its colors from Night and Day.
	 */
	private CanvasGraphic drawArea=new CanvasGraphic();
	
	// variables globals
	private int indexs;
	/**
	 * indexs and indexm count the clicks recorded on the sky and mount pictures since the last
	 * open or clear; click n goes to row n/2, and n mod 2 selects the first or the second point of
	 * that row.
	 */
	private int indexm;
	/**
	 * maxdatas and maxdatam count the rows touched so far, including a row that holds only its
	 * first point; calculateCenter scans that many rows.
	 */
	private int maxdatas;
	private int maxdatam;
	/**
	 * Last computed centers in image pixels; calculateDisplacement treats a center with a zero
	 * coordinate as not computed.
	 */
	private Point centers=new Point(0,0);
	private Point centerm=new Point(0,0);
	private JFormattedTextField ftext1;
	/**
	 * ctext1 holds arcseconds per pixel, read by calculateDisplacement to turn the pixel error
	 * into arcseconds.
	 */
	private JTextField ctext1;

	/**
	 * Point pairs for the sky and mount pictures: columns 0 and 1 hold the first position (x,y)
	 * and columns 2 and 3 the second, in image pixels after the zoom is undone.
	 */
	private double[][] ctemps=new double[100][4];
	private double[][] ctempm=new double[100][4];
	/**
	 * Side of the image windows in pixels. The merged image's initial zoom is this over the image's
	 * height.
	 */
	private int DIMMAX_WINDOW = 800;

	/**
	 * Building the components also shows the main window, so creating the object is enough to
	 * start the application.
	 */
	public polaralign() {
		initComponents();
	}

	private void destroy() {

	}

	/**
	 * Creates, styles and lays out the controls, connects the buttons, checkbox, text fields and
	 * menu to their handlers, and then shows frame in the day colors. The image windows stay
	 * hidden until a picture is opened.
	 */
	private void initComponents() {
			
		/** ---------------------------------------------------------------
		 * 
		 * Constants i declaracions inicials
		 * 
		 --------------------------------------------------------------- */
		seleccionarArchivo = new JFileChooser();
		// Accepts files ending in jpg, jpeg, gif or png; the open dialogs hide other files.
		filtroImagenes = new FileNameExtensionFilter("Imagenes .jpg .gif .png", "jpg", "jpeg", "gif","png");
		
		Border blackline0 = BorderFactory.createLineBorder(Color.black,0);
		Border blackline1 = BorderFactory.createLineBorder(Color.black,1);
		Border blackline2 = BorderFactory.createLineBorder(Color.BLACK,2);
		Border blackline3 = BorderFactory.createLineBorder(Color.BLACK,3);
		
		
		setFont(new Font("Arial", Font.PLAIN, 12));
		final FlowLayout layFlow = new FlowLayout();
		
		final GridBagLayout layGrid = new GridBagLayout();
		final GridBagLayout grid = new GridBagLayout();
		
		// One constraints object is reused for each add below. GridBagLayout copies it at each
		// add, so components already placed keep their values, but any field that is not reset,
		// such as fill or insets, carries over to the next add.
		final GridBagConstraints constraints = new GridBagConstraints();
	
		/** ---------------------------------------------------------------
		 * 
		 * Declaracions dels controls
		 * 
		 --------------------------------------------------------------- */

		/* Menu i marcs */
		jMenuBar1 = new JMenuBar();
		jMenu1 = new JMenu();
		jMenu2 = new JMenu();
		menuOpenSkyImage = new JMenuItem();
		menuOpenMountImage = new JMenuItem();
		menuAddImages = new JMenuItem();
		menuAbout = new JMenuItem();

		/* Imatges i panells de desplacament */
		picturePanel=new JPanel();
		picturePanel1=new ImagePanel();
		picturePanel2=new ImagePanel();
		picturePanel3=new ImagePanel();
		// The panels are wrapped again now that they exist; the image windows and Night and Day
		// use these new panes.
		panel=new JScrollPane(picturePanel);
		panel1=new JScrollPane(picturePanel1);
	    panel2=new JScrollPane(picturePanel2);
	    panel3=new JScrollPane(picturePanel3);
	    picturePanel1.setLayout(new FlowLayout());
	    picturePanel2.setLayout(new FlowLayout());
	    picturePanel3.setLayout(new FlowLayout());

	    pantable1= new JScrollPane(taula1);
	    pantable2= new JScrollPane(taula2);
        
        /** ---------------------------------------------------------------
         * 
         * Declaracions 
		 * 
         --------------------------------------------------------------- */
        butSet(boto1,200,50);
    	butSet(boto2,200,50);
    	butSet(boto3,200,50);
    	butSet(boto4,200,50);
    	butSet(boto5,200,50);
    	butSet(boto6,90,50);
    	butSet(boto7,90,50);

    	panel.setLayout(new ScrollPaneLayout());  
    	panel1.setLayout(new ScrollPaneLayout());  
    	panel2.setLayout(new ScrollPaneLayout());  
    	panel3.setLayout(new ScrollPaneLayout());  
    	pantable1.setLayout(new ScrollPaneLayout());  
    	pantable2.setLayout(new ScrollPaneLayout());  
    	
    	frame=new JFrame("Polar Alignement");
    	frame1=new JFrame("Polar Alignement - Sky Image");
    	frame2=new JFrame("Polar Alignement - Mount Image");
    	frame3=new JFrame("Polar Alignement - Mount Image");

    	// Closing the main window ends the program; closing an image window only disposes it, so
    	// the next open can show it again.
    	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	frame1.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    	frame2.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    	frame3.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    	
    	frame1.getContentPane().add(panel1);
    	frame2.getContentPane().add(panel2);
    	frame3.getContentPane().add(panel3);
    	frame.setResizable(true);	
       	frame1.setResizable(true);	
    	frame2.setResizable(true);	
    	frame3.setResizable(true);
    	
        /** ---------------------------------------------------------------
         * 
         * definicio de caracteristiques dels control per controls
		 * 
         --------------------------------------------------------------- */
    	
        /** ------- areas de texte ------- **/
        text1=new JTextArea();
    	text1.setFont(new Font("Arial",Font.PLAIN,11));
    	text1.setText("Atmospheric refraction\n\nThe value obtained of the atmospheric refraction is an aproximate correction in altitude to obtain the true pole. To correct it it is necessary to decrease the altitude of the polar axis the number of arcseconds (pixels) indicated. The new center is drawn");
    	text1.setEditable(false);
    	text1.setWrapStyleWord(true);
    	text1.setLineWrap(true);
    	text1.setVisible(true);
    	text1.setMinimumSize(new Dimension(230,120));
    	text1.setPreferredSize(new Dimension(230,120));
    	text1.setAlignmentX(1.0f);
    	text1.setOpaque(true);
    	text1.setForeground(Color.BLACK);
    	Border border = BorderFactory.createLineBorder(Color.BLACK);
		text1.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(4, 4, 4, 4)));

    	ctext1=new JTextField();
    	// Default of 1.00 arcseconds per pixel until the user types another value.
    	ctext1.setText("1.00");
    	ctext1.setVisible(true);
    	ctext1.setMinimumSize(new Dimension(95,20));
    	ctext1.setPreferredSize(new Dimension(95,20));
    	ctext1.setAlignmentX(1.0f);
    	ctext1.setOpaque(false);
		ctext1.setBorder(blackline1);
    	ctext1.setForeground(Color.BLACK);
    	
        /** ------- camps de texte ------- **/
        input10.setVisible(true);
        input10.setMinimumSize(new Dimension(50,20));
        input10.setPreferredSize(new Dimension(50,20));
        input10.setAlignmentX(1.0f);
        input10.setOpaque(true);
		input10.setBorder(blackline1);
        input10.setForeground(Color.BLACK);
        input10.setBackground(Color.LIGHT_GRAY);
        // Read-only field, written by calculateRef and emptied by clearRef.
        input10.setEditable(false);
    	
        input11.setVisible(true);
        input11.setMinimumSize(new Dimension(50,20));
        input11.setPreferredSize(new Dimension(50,20));
        input11.setAlignmentX(1.0f);
        input11.setOpaque(true);
		input11.setBorder(blackline1);
        input11.setForeground(Color.BLACK);
        input11.setBackground(Color.LIGHT_GRAY);
        input11.setEditable(false);
    	
        input2.setVisible(true);
        input2.setMinimumSize(new Dimension(50,20));
        input2.setPreferredSize(new Dimension(50,20));
        input2.setAlignmentX(1.0f);
        input2.setOpaque(true);
		input2.setBorder(blackline1);
        input2.setForeground(Color.BLACK);
    	
    	input3.setVisible(true);
    	input3.setMinimumSize(new Dimension(50,20));
    	input3.setPreferredSize(new Dimension(50,20));
    	input3.setAlignmentX(1.0f);
    	input3.setOpaque(true);
		input3.setBorder(blackline1);
    	input3.setForeground(Color.BLACK);
    	
        /** ------- checkbuttons ------- **/
		cb1.setVisible(true);
		cb1.setMinimumSize(new Dimension(95,20));
		cb1.setPreferredSize(new Dimension(95,20));
		cb1.setAlignmentX(1.0f);
		cb1.setOpaque(true);
		cb1.setBorder(blackline1);
		cb1.setForeground(Color.BLACK);
    	
    	/** ------- formated text fields ------- **/
        ftext1=new JFormattedTextField(createFormatter("##.##"));
        ftext1.setText("1.00");
        ftext1.setVisible(true);
        ftext1.setMinimumSize(new Dimension(100,25));
        ftext1.setPreferredSize(new Dimension(100,25));
        
        /** ------- taules i grids ------- **/
        taula1=creaTaula("Sky stars");
    	taula2=creaTaula("Mount stars");
    	
    	/** ------- apareixement dels paells ------- **/
    	p4.setLayout(layFlow);
    	p4.setBorder(blackline1);
    	p4.add(drawArea);
    	p4.setMaximumSize(new Dimension(110,110));
    	
    	p5.setLayout(layGrid);
    	p5.setBorder(blackline1);
        p5.setMaximumSize(new Dimension(210,210));
    	p5.setOpaque(true);
    	p5.setVisible(true);
    	
    	p6.setLayout(layGrid);
    	p6.setBorder(blackline1);
    	p6.setMaximumSize(new Dimension(210,210));
        p6.setMinimumSize(new Dimension(180,100));
        p6.setPreferredSize(new Dimension(180,100));
    	p6.setOpaque(true);
    	p6.setVisible(true);
		
    	// The explanatory text at the top of p6 spans two columns and three rows; rows 3 and 4
    	// stay empty, so the checkbox sits at row 5 and each label and field pair follows at rows
    	// 6 to 9.
    	constraints.gridx=0;
    	constraints.gridy=0;
    	constraints.gridwidth=2;
    	constraints.gridheight=3;
    	constraints.weightx=0.000f;
    	constraints.weighty=0.000f;
    	constraints.insets=new Insets(2,2,2,2);
    	constraints.fill=GridBagConstraints.BOTH;
    	constraints.anchor=GridBagConstraints.WEST;
    	p6.add(text1,constraints);
    	
    	constraints.gridwidth=1;
    	constraints.gridheight=1;
    	constraints.gridx=0;
    	constraints.gridy=5;
    	p6.add(cb1,constraints);
    	
    	constraints.gridx=0;
        constraints.gridy=6;
    	p6.add(etiq10,constraints);
    	
    	constraints.gridx=1;
        constraints.gridy=6;
    	p6.add(input10,constraints);
    	
    	constraints.gridx=0;
        constraints.gridy=7;
    	p6.add(etiq11,constraints);
    	
    	constraints.gridx=1;
        constraints.gridy=7;
    	p6.add(input11,constraints);
    	
    	constraints.gridx=0;
        constraints.gridy=8;
    	p6.add(etiq12,constraints);
    	
    	constraints.gridx=1;
        constraints.gridy=8;
    	p6.add(input2,constraints);
    	
    	constraints.gridx=0;
        constraints.gridy=9;
    	p6.add(etiq13,constraints);
    	
    	constraints.gridx=1;
    	constraints.gridy=9;
    	p6.add(input3,constraints);
    	
    	p7.setLayout(layGrid);
    	p7.setBorder(blackline1);
        p7.setMaximumSize(new Dimension(150,200));
    	p7.setOpaque(true);
    	p7.setVisible(true);
       	
    	p3.setPreferredSize(new Dimension(800,700));
    	p3.setMinimumSize(new Dimension(800,700));
    	p3.setLayout(layGrid);
    	p3.setBorder(blackline1);
    	
    	p1.setLayout(grid);
    	
    	JLabel tableHeader12=new JLabel("STAR    OK       X1        Y1        X2         Y2");
    	JLabel tableHeader22=new JLabel("STAR    OK       X1        Y1        X2         Y2");
    	JLabel tableHeader11=new JLabel("Sky points table");
    	JLabel tableHeader21=new JLabel("Mount points table");
    	tableHeader12.setAlignmentX(0.0f);
    	
    	labelSet(etiq1,260,25,true);
    	labelSet(etiq2,260,25,true);           
    	labelSet(etiq3,260,25,true);           
        labelSet(etiq4,260,25,true);           
        labelSet(etiq5,260,25,true);               
        labelSet(etiq6,260,25,true);               
        labelSet(etiq7,260,25,true);           
        labelSet(etiq8,260,25,true);               
        labelSet(etiq9,100,25,true);               
        labelSet(etiq10,180,20,false);           
        labelSet(etiq11,180,20,false);               
        labelSet(etiq12,180,20,false);               
        labelSet(etiq13,180,20,false);
        
        
		// Sky labels are yellow (code 0) and mount labels green (code 1), the same codes used when
		// their results are written.
		pintaEtiqueta(etiq1,0);
		pintaEtiqueta(etiq3,0);
        pintaEtiqueta(etiq2,1);
        pintaEtiqueta(etiq4,1);
        
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridwidth=1;
        constraints.gridheight=1;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.insets=new Insets(10,5,5, 5);
        constraints.anchor=GridBagConstraints.CENTER;
        p1.add(tableHeader11,constraints);
        
    	constraints.gridx=0;
    	constraints.gridy=1;
        constraints.gridwidth=1;
        constraints.gridheight=1;
    	constraints.weightx=0.000f;
        constraints.weighty=0.000f;
    	constraints.insets=new Insets(0, 5,5, 5);
        constraints.anchor=GridBagConstraints.WEST;
    	p1.add(tableHeader12,constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=2;
    	constraints.gridwidth=1;
    	constraints.gridheight=8;
    	constraints.weightx=0.000f;
    	constraints.weighty=0.100;
    	constraints.insets=new Insets(0,5, 5, 5);
    	constraints.anchor=GridBagConstraints.CENTER;
     	pantable1.add(taula1);
     	p1.add(pantable1,constraints);

    	p2.setLayout(grid);
    	constraints.gridx=1;
    	constraints.gridy=0;
        constraints.gridwidth=1;
        constraints.gridheight=1;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
    	constraints.insets=new Insets(10,5, 5, 5);
    	constraints.anchor=GridBagConstraints.CENTER;
    	p2.add(tableHeader21,constraints);
    	
    	constraints.gridx=1;
    	constraints.gridy=1;
        constraints.gridwidth=1;
        constraints.gridheight=1;
    	constraints.weightx=0.000f;
        constraints.weighty=0.000f;
    	constraints.insets=new Insets(0, 5,5, 5);
        constraints.anchor=GridBagConstraints.WEST;
    	p2.add(tableHeader22,constraints);
    	
    	constraints.gridx=1;
    	constraints.gridy=2;
    	constraints.gridwidth=1;
    	constraints.gridheight=8;
    	constraints.weightx=0.000f;
    	constraints.weighty=0.100;
    	constraints.insets=new Insets(0,5, 5, 5);
    	constraints.anchor=GridBagConstraints.CENTER;
     	pantable2.add(taula2);
     	p2.add(pantable2,constraints);

    	// setViewportView places each table as the view of its scroll pane, so the pane scrolls
    	// the table's rows.
    	pantable1.setViewportView(taula1);
    	pantable1.setMinimumSize(new Dimension(250,300));
     	pantable2.setViewportView(taula2);
     	pantable2.setMinimumSize(new Dimension(250,300));
     	
     	pantable1.setBorder(blackline3);
     	pantable2.setBorder(blackline3);
     	taula1.setBorder(blackline0);
    	taula2.setBorder(blackline0);
    	
    	// de shifts each p5 row by the same amount; at 0 the labels fill rows 0 to 8 of a column
    	// three cells wide.
    	int de=0;
    	constraints.gridx=0;
        constraints.gridy=0+de;
        constraints.gridwidth=3;
        constraints.gridheight=1;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.insets=new Insets(2,2,2,2);
    	p5.add(etiq1, constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=1+de;    	
    	p5.add(etiq2, constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=2+de;    	
    	p5.add(etiq3, constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=3+de;    	
    	p5.add(etiq4, constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=4+de;    	
    	p5.add(etiq5,constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=5+de;    	
    	p5.add(etiq6,constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=6+de;    	
    	p5.add(etiq7,constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=7+de;    	
    	p5.add(etiq8,constraints);
    	
    	constraints.gridwidth=2;
    	constraints.gridx=0;
    	constraints.gridy=8+de;    	
    	p5.add(etiq9,constraints);
    	
    	constraints.gridwidth=1;
    	constraints.gridx=2;
    	constraints.gridy=8+de;    	
    	p5.add(ctext1,constraints);

    	// The buttons get weight 1 and fill BOTH so they stretch to p7's cells; Night and Day
    	// share row 5 with width 1 each, while the other buttons span two columns.
    	constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridwidth=2;
        constraints.gridheight=1;
        constraints.weightx=1.0;
        constraints.weighty=1.0;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.insets=new Insets(1,1,1,1);
        p7.add(boto1,constraints);
     
        constraints.gridx=0;
    	constraints.gridy=1;    	
    	p7.add(boto2,constraints);
        
    	constraints.gridx=0;
    	constraints.gridy=2;    	
    	p7.add(boto3,constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=3;    	
    	p7.add(boto4,constraints);
    	
    	constraints.gridx=0;
    	constraints.gridy=4;    	
    	p7.add(boto5,constraints);

    	constraints.gridwidth=1;
    	constraints.gridx=0;
    	constraints.gridy=5;    	
    	p7.add(boto6,constraints);
    	
    	constraints.gridx=1;
    	constraints.gridy=5;    	
    	p7.add(boto7,constraints);
    	
    	
    	// p3 is a two-row grid: the sky table, the mount table and the buttons across the top at
    	// columns 0, 2 and 4, and the results, refraction and direction panels below them in the
    	// same columns.
    	constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridwidth=2;
        constraints.gridheight=5;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.insets=new Insets(0,5,5,5);
        p3.add(p1,constraints);
        
        constraints.gridx=2;
        constraints.gridy=0;
        constraints.gridwidth=2;
        constraints.gridheight=5;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.insets=new Insets(0,5,5,5);
        p3.add(p2,constraints);
        
        constraints.gridx=4;
        constraints.gridy=0;
        constraints.gridwidth=2;
        constraints.gridheight=5;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.insets=new Insets(2,2,2,2);
        p3.add(p7,constraints);
        
        constraints.gridx=0;
        constraints.gridy=6;
        constraints.gridwidth=2;
        constraints.gridheight=5;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.insets=new Insets(2,2,2,2);
        p3.add(p5,constraints);
        
        constraints.gridx=2;
        constraints.gridy=6;
        p3.add(p6,constraints);
        
        constraints.gridx=4;
        constraints.gridy=6;
        p3.add(p4,constraints);
         
    	  
  
        // The listeners below are attached to each button separately and do not read these
        // commands.
        boto1.setActionCommand("CalculateCenter");
    	boto2.setActionCommand("CalculateCenter");
    	boto3.setActionCommand("ClearTable");
    	boto4.setActionCommand("ClearTable");
    	boto5.setActionCommand("calculateMovement");
    	boto6.setActionCommand("Night");
    	boto7.setActionCommand("Day");
	
    	
        /** ---------------------------------------------------------------------------------
         * 
         *Cridem els detectors d'events
		 * 
         * --------------------------------------------------------------------------------- */
    	
    	
    //----------- botons ---------------------------------------------------------------------
    	  
    	boto1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nothing happens unless the sky image panel is valid in the AWT sense, that is,
				// sized and positioned within its parent with valid children.
				if (picturePanel1.isValid()) {
					// The result replaces centers even when calculateCenter returns (0,0) for an
					// empty or short table, which calculateDisplacement then treats as no center.
					centers = calculateCenter(maxdatas, 1,ctemps);
					picturePanel1.writeImage("center_sky");
				}
			}
		});
    	
        boto2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (picturePanel2.isValid()) {
					// With refraction on, the mount center is found by the same fit and then has
					// its y increased by the refraction in pixels; see calculateCenterRef.
					if(cb1.isSelected()) {
						centerm = calculateCenterRef(maxdatam, 2,ctempm);
						picturePanel2.writeImage("center_mount");
					} else {
						centerm = calculateCenter(maxdatam, 2,ctempm);
						picturePanel2.writeImage("center_mount");
					}
				}
			}
		});
        
        boto3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears the array, the table and the drawings, then restarts the click counter so
				// that the next click fills row 0.
				clearTable(taula1,ctemps,1);
				maxdatas = 0;
				indexs=0;
				// A center with any zero coordinate is already treated as unset by
				// calculateDisplacement, so it is left as it is.
				if (centers.x != 0 & centers.y != 0) {
					centers.x = 0;
					centers.y = 0;
				}
			}
		});
        
        boto4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearTable(taula2,ctempm,2);
				maxdatam = 0;
				indexm=0;
				if (centerm.x != 0 & centerm.y != 0) {
					centerm.x = 0;
					centerm.y = 0;
				}
			}
		});
        
        boto5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculateDisplacement();
			}
		});
        
        boto6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Night();
			}
		});
        
        boto7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Day();
			}
		});
           
        //----------- checkbox ---------------------------------------------------------------------
  
    	cb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking the box fills the refraction fields at once and colors the mount button
				// red to show that its center will be corrected; unticking empties the fields and
				// returns the button to gray.
				if (cb1.isSelected()) {
					calculateRef();
					pintaBut(boto2,-1);
				} else {
					clearRef();
					pintaBut(boto2,3);
				}
			}
		});
        
    	/* ------------- caixes de texte -----------------------------------------------------------*/
        input2.addActionListener(new ActionListener() {
			// A JTextField fires this on Enter, so each confirmed edit recomputes the refraction
			// fields while the box is ticked and empties them otherwise.
			public void actionPerformed(ActionEvent e) {
				if (cb1.isSelected()) {
					calculateRef();
				} else {
					clearRef();
				}
			}
		});
        
        input3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cb1.isSelected()) {
					calculateRef();
				} else {
					clearRef();
				}
			}
		});
        
        /** ----- aparicio del panell principal ----- */
  		panel.setViewportView(p3);

  		panel.setVisible(true);
       	panel.setSize(new Dimension(870,740));
       	panel.setMinimumSize(new Dimension(870,740));
  		
        // A component has one parent, so adding p3 to the content pane removes it from panel's
        // viewport; the main window shows p3 directly.
        frame.getContentPane().add(p3); 
        
        frame.setLocation(100,100);
        
        frame.setPreferredSize(new Dimension(890,800));
        frame.setSize(new Dimension(890,800));
        frame.setVisible(true);
        frame.setResizable(true);	
        frame.getContentPane().setLayout(new FlowLayout());
        
        // pack sizes the window to its contents; setBounds further down then sets the final 870 by
        // 790 size at (50,50).
        frame.pack();
        
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
    	
        frame.addWindowListener(new WindowAdapter() {
	          public void windowClosing(WindowEvent e) {
	              System.exit(0);
	          } 
	      });
  
    	/** ---------------------------------------------------------------------------------------
    	 * 
    	 *menu del programa (menu) ********************************************************
    	 *
    	 * ------------------------------------------------------------------------------------- */
     
    	 	
        jMenu1.setMnemonic('A');
        // File holds the two open items and the merge item, and About holds the about item.
        jMenu1.setText("File");
        jMenu1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenu1ActionPerformed(evt);
            }
        });

        jMenu2.setMnemonic('H');
        jMenu2.setText("About");
        jMenu2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenu2ActionPerformed(evt);
            }
        });

        menuOpenSkyImage.setText("Open Sky Image");
        menuOpenMountImage.setText("Open Mount Image");
        menuAddImages.setText("Add images");
        menuAbout.setText("About");

        menuOpenSkyImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuOpenSkyImageActionPerformed(evt);
            }
        });
        
        menuOpenMountImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuOpenMountImageActionPerformed(evt);
            }
        });

        menuAddImages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuAddImagesActionPerformed(evt);
            }
        });
        
        menuAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuAboutActionPerformed(evt);
            }
        });

        jMenu1.add(menuOpenSkyImage);
        jMenu1.add(menuOpenMountImage);
        jMenu1.add(menuAddImages);
        jMenu2.add(menuAbout);
         
        jMenuBar1.add(jMenu1);
        jMenuBar1.add(jMenu2);

        frame.setJMenuBar(jMenuBar1);
        frame.setBounds(50, 50, 870, 790);
        
    	
        //--------------------------------------------------------------
		drawArea.colorChange(Color.WHITE,Color.BLACK);
		Day();
		//--------------------------------------------------------------
		
        drawArea.repaint();
        
        
        
    } 

	@SuppressWarnings("static-method")
	private void jMenu1ActionPerformed(@SuppressWarnings("unused") final ActionEvent evt) {
	
    }
    
	@SuppressWarnings("static-method")
	private void jMenu2ActionPerformed(@SuppressWarnings("unused") final ActionEvent evt) {
	
    }

	/**
	 * Lets the user pick the sky picture and shows it in frame1. On the first opening it also
	 * attaches the click, table, wheel and key listeners that record stars and zoom the view.
	 */
	private void menuOpenSkyImageActionPerformed(ActionEvent evt) {
    	Image image;
    	
    	// The counters restart before the dialog opens, so the next click writes row 0 even after
    	// a cancel; the old values in ctemps and taula1 stay until they are overwritten or
    	// cleared.
    	indexs=0;
    	maxdatas=0;
        
      	seleccionarArchivo.setFileFilter(filtroImagenes);
    	seleccionarArchivo.setDialogTitle("Open sky picture");
        final int result = seleccionarArchivo.showOpenDialog(this); 
    	if (result == JFileChooser.APPROVE_OPTION)
                        
        { 
    	 	final String filename=seleccionarArchivo.getSelectedFile().getAbsolutePath();
	     	image = null;
			try {
				// ImageIO.read returns null when no reader handles the file; on an IOException the
				// trace is printed and image also stays null. Either way the null goes on to
				// setImage.
				image = ImageIO.read(new File(filename));
			} catch (IOException e1) {
				
				e1.printStackTrace();
			}
	 
	     	picturePanel1.setImage(image);
	        picturePanel1.repaint();
	    	picturePanel1.setVisible(true);
					
			// The scroll pane takes its sizes from the image panel before frame1 is packed around
			// it.
			panel1.setMinimumSize(picturePanel1.getMinimumSize());
			panel1.setPreferredSize(picturePanel1.getPreferredSize());
			panel1.setSize(picturePanel1.getPreferredSize());
			panel1.setViewportView(picturePanel1);
			
			// Scrolls back to the top left corner of the picture.
			panel1.scrollRectToVisible(new Rectangle(0,0,1,1));
			panel1.repaint();
			
			// frame1 is packed and shown, then setBounds below fixes it at (100,100) as a
			// DIMMAX_WINDOW square.
			frame1.pack();
	     	frame1.setVisible(true);
	 		frame1.setPreferredSize(panel1.getPreferredSize());
	 		
	 		
	     	addWindowListener(new WindowAdapter() {
	            public void windowClosing(WindowEvent evt) {
	                exitForm(evt);
	            }
	        });
	     	
	        // position frame in screen
	     	frame1.setBounds (100, 100, DIMMAX_WINDOW, DIMMAX_WINDOW) ;
	     	
	     	
	     	
	     	// The listeners are added on the first opening only, so that a picture opened again
	     	// does not record each click or apply each zoom twice.
	     	final boolean first=picturePanel1.getMouseWheelListeners().length==0;
	     	// remove the point picking listener when the window closes
	     	if (first) frame1.addWindowListener (new WindowAdapter () {
	         public void windowClosing (WindowEvent e)
	         {
	     		// The point picker is the only mouse listener; it is added again when the picture
	     		// is opened again.
	     		MouseListener[] mou=picturePanel1.getMouseListeners();
	     		if (mou.length>0) {picturePanel1.removeMouseListener(mou[0]);}
	         } 
	     	});
	     	// sky interaction
	     	if (picturePanel1.getMouseListeners().length==0) picturePanel1.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					int X=0;
					int Y=0;
					double scale=picturePanel1.getScale();
					DataPoint porto=new DataPoint();
					
					// Only the left button records a point; other buttons are ignored.
					if (e.getButton() == MouseEvent.BUTTON1){
						// Mouse coordinates are divided by the panel's zoom to get image pixels.
						// Example: at scale 0.5 a click at (300,120) stores (600,240); the int
						// cast truncates any fraction.
						X=(int) (e.getX()/scale);
						Y=(int) (e.getY()/scale);
						etiq1.setText("(X,Y) coordinate of point: (" + X + "," + Y + ")");
						// Click counter to table cell: row = indexs/2 and column half = indexs mod
						// 2. Example: the fourth click, indexs 3, goes to row 1 as its second
						// point, in ctemps[1][2] and ctemps[1][3].
						int indexsr=indexs/2;
					    int indexsc=indexs-2*(indexs/2);
					    ctemps[indexsr][0+2*indexsc]=X; 
					    ctemps[indexsr][1+2*indexsc]=Y;

					    // Table columns are one ahead of ctemps because column 0 holds the star
					    // number and column 1 the OK box: the first point lands in columns 2 and
					    // 3, the second in 4 and 5.
					    taula1.setValueAt(X,indexsr,1+(2*indexsc)+1);
					    taula1.setValueAt(Y,indexsr,2+(2*indexsc)+1);
					    
					    // Completing a pair ticks OK, which fires the table listener below and so
					    // calls changeLine for that row; calculateCenter uses only ticked rows.
					    if (indexsc==1) {taula1.setValueAt(true,indexsr,1);}
					    taula1.repaint();
					    indexs++;
					    Color colorpoint = Color.YELLOW;
					    // The label passed is the row number plus one, matching the STAR column.
					    picturePanel1.drawPoint(X,Y,colorpoint,indexsr+1);
					    // After the second point, the bisector of the pair is drawn from its slope
					    // and intercept; see calculateOrtoLine.
					    if (indexsc==1)
					    {
					    	porto=calculateOrtoLine(new DataPoint(ctemps[indexsr][0],ctemps[indexsr][1]),new DataPoint(ctemps[indexsr][2],ctemps[indexsr][3]));
					    	double mo=porto.x;
							double xo0=porto.y;
							picturePanel1.addOrtoLine(mo,xo0,colorpoint);
					    	
					    }
					    // From the twentieth click, that is, ten full rows, the label warns that
					    // the table is full; the click itself is still recorded.
					    if (indexs>=20) 
					    {	
					      etiq5.setText("THE SKY TABLE IS FULL: STOP! NO MORE STARS!!");
					   	  etiq5.setOpaque(true);	
						  pintaEtiqueta(etiq5,-1);
						  Border blackline = BorderFactory.createLineBorder(Color.black);
						  etiq5.setBorder(blackline);
						  
						  pintaEtiqueta(etiq5,-1);
					    }
					    // A row counts as soon as its first point exists; a lone first point stays
					    // unticked, so calculateCenter skips it.
					    maxdatas=indexsr+1;
					}
				}
			});

	     	// Edits to the OK column, whether by the user or by the click handler, pass the row's
	     	// new value to the panel's changeLine with table number 1.
	     	if (first) taula1.getModel().addTableModelListener(new TableModelListener() {
			     public void tableChanged(TableModelEvent e) {
			     int column = e.getColumn();
			     int row = e.getFirstRow();
			     // Only column 1, the OK box, is acted on; edits to the number or coordinate cells
			     // change neither lines nor stored points.
			     if (column==1) {
			       String columnName = taula1.getColumnName(column);
			       Boolean data = (Boolean)taula1.getValueAt(row, column);
			       picturePanel1.changeLine(data,row,1);
			     }
			   }
			  });
	    	
	     	
	     	if (first) picturePanel1.addMouseWheelListener(new MouseAdapter() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					String message;
					
					double w=e.getWheelRotation();
					double z=0;
					if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					// Zoom factor from the wheel: unit scrolling gives 1 + units/100, so 3 units
					// give 1.03 and -3 give 0.97; block scrolling uses the opposite sign.
					z=1+e.getUnitsToScroll()/100.0;
				    } else {/* scroll_block_scroll */z=1-e.getUnitsToScroll()/100.0;
				    }
				    picturePanel1.zoom(z);
				    picturePanel1.revalidate();
				    picturePanel1.repaint();
				    panel1.revalidate();
				    panel1.repaint();
					
					if (e.getScrollType() == 3) {message = "  BUTTON3";}
					// The wheel position, in panel pixels, becomes both the image center and the
					// top left corner of the viewport.
					Point pb=new Point(e.getX(),e.getY());
				    picturePanel1.setImageCenter(pb);
				    panel1.getViewport().setViewPosition(pb);
					
					
				}
			});
	     
	     	
		    // The up and down arrows zoom by 1.1 and 0.9 while frame1 has the focus.
		    if (first) frame1.addKeyListener(new KeyAdapter()
		    {
		       public void keyPressed(KeyEvent evt) {
		     		if (evt.getKeyCode()==KeyEvent.VK_UP) {
		    		    double  z=1.1;
				
		    			picturePanel1.zoom(z);
		    			picturePanel1.revalidate();
		    			picturePanel1.repaint();
		    			panel1.revalidate();
		    			panel1.repaint();
		    			// MouseInfo gives the pointer in screen coordinates, not panel
		    			// coordinates, and that point is used as the new center and view position.
		    			Point pb=new Point(MouseInfo.getPointerInfo().getLocation().x,MouseInfo.getPointerInfo().getLocation().y);
					    picturePanel1.setImageCenter(pb);
					    panel1.getViewport().setViewPosition(pb);  	
		    		}
		     		else if (evt.getKeyCode()==KeyEvent.VK_DOWN) {
		    		    double  z=0.9;
				
		    			picturePanel1.zoom(z);
		    			picturePanel1.revalidate();
		    			picturePanel1.repaint();
		    			panel1.revalidate();
		    			panel1.repaint();
		    			Point pb=new Point(MouseInfo.getPointerInfo().getLocation().x,MouseInfo.getPointerInfo().getLocation().y);
					    picturePanel1.setImageCenter(pb);
					    panel1.getViewport().setViewPosition(pb);  	
		    		}
		    	}  	
		     });

	     	
	      	
         } // end if approve
	}

	/**
	 * Same flow as for the sky picture, applied to the mount picture with frame2, picturePanel2,
	 * ctempm, taula2 and indexm.
	 */
	private void menuOpenMountImageActionPerformed(ActionEvent evt) {
    	final Image image;	
    	
        indexm=0;    	
    	maxdatam=0;
        
      	seleccionarArchivo.setFileFilter(filtroImagenes); 
    	seleccionarArchivo.setDialogTitle("Open mount picture");
        final int result = seleccionarArchivo.showOpenDialog(this); 
    	if (result == JFileChooser.APPROVE_OPTION)
                        
        { 
    	 	final String filename=seleccionarArchivo.getSelectedFile().getAbsolutePath();
	     	// Toolkit.getImage returns at once and loads the pixels in the background, unlike the
	     	// ImageIO read used for the sky picture, so the image size may not be known yet when
	     	// the panel sizes are read below.
	     	image = Toolkit.getDefaultToolkit().getImage(filename);

	     	picturePanel2.setImage(image);
	        picturePanel2.repaint();
	    	picturePanel2.setVisible(true);
			
			panel2.setMaximumSize(picturePanel2.getMaximumSize());
			panel2.setMinimumSize(picturePanel2.getMinimumSize());
			panel2.setPreferredSize(picturePanel2.getPreferredSize());
			panel2.setSize(picturePanel2.getMinimumSize());
			panel2.setViewportView(picturePanel2);
			panel2.repaint();
			
			frame2.pack();
	     	// frame2 is packed and shown before setBounds fixes it at (200,200) as a DIMMAX_WINDOW
	     	// square.
	     	frame2.setVisible(true);
			frame2.setMaximumSize(picturePanel2.getMaximumSize());
	 		frame2.setPreferredSize(picturePanel2.getPreferredSize());
	 		
	        // position frame in screen
	     	frame2.setBounds (200, 200, DIMMAX_WINDOW, DIMMAX_WINDOW) ;
	     	
	     	addWindowListener(new WindowAdapter() {
	            public void windowClosing(WindowEvent evt) {
	                exitForm(evt);
	            }
	        });

	     	// As for the sky picture, the listeners are added on the first opening only.
	     	final boolean first=picturePanel2.getMouseWheelListeners().length==0;
	     	// remove the point picking listener when the window closes
	     	if (first) frame2.addWindowListener (new WindowAdapter () {
	         public void windowClosing (WindowEvent e)
	         {
	     		MouseListener[] mou=picturePanel2.getMouseListeners();
	     		if (mou.length>0) {picturePanel2.removeMouseListener(mou[0]);}
	         } 
	     	});
	     	
	     	
	    	//Mount interaction
	     	if (picturePanel2.getMouseListeners().length==0) picturePanel2.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					int X=0;
					int Y=0;
					double scale=picturePanel2.getScale();
					DataPoint porto=new DataPoint();
					// Unlike the sky handler, this one records a point for any mouse button.
					X=(int) (e.getX()/scale);
					Y=(int) (e.getY()/scale);
					etiq2.setText("(X,Y) coordinate of point: (" + X + "," + Y + ")");
					int indexmr=indexm/2;
					int indexmc=indexm-2*(indexm/2);
					ctempm[indexmr][0+2*indexmc]=X; 
					ctempm[indexmr][1+2*indexmc]=Y;
					taula2.setValueAt(X,indexmr,1+(2*indexmc)+1);
					taula2.setValueAt(Y,indexmr,2+(2*indexmc)+1);
				    if (indexmc==1) {taula2.setValueAt(true,indexmr,1);}
				    taula2.repaint();
				    indexm++;
				    // Mount points and bisectors are drawn in a pale blue, the color also used for
				    // the mount center in the merged view.
				    Color colorpoint = new Color(150,150,250);
				    picturePanel2.drawPoint(X,Y,colorpoint,indexmr+1);
				    if (indexmc==1)
				    {
				    	porto=calculateOrtoLine(new DataPoint(ctempm[indexmr][0],ctempm[indexmr][1]),new DataPoint(ctempm[indexmr][2],ctempm[indexmr][3]));
				    	double mo=porto.x;
						double xo0=porto.y;
						picturePanel2.addOrtoLine(mo,xo0,colorpoint);
				    }
				    if (indexm>=20) 
				    {
					  
				    	etiq6.setText("THE MOUNT TABLE IS FULL: STOP! NO MORE STARS!!");
				    	etiq6.setOpaque(true);	
			   		    pintaEtiqueta(etiq6,-1);
				   		Border blackline = BorderFactory.createLineBorder(Color.black);
				   		etiq6.setBorder(blackline);
				   		pintaEtiqueta(etiq6,-1);
				    }
				    maxdatam=indexmr+1;
				}
			}
			);
	     	// Same as for the sky table, with table number 2.
	     	if (first) taula2.getModel().addTableModelListener(new TableModelListener() {
			     public void tableChanged(TableModelEvent e) {
			     int column = e.getColumn();
			     int row = e.getFirstRow();
			     if (column==1) {
			       String columnName = taula2.getColumnName(column);
			       Boolean data = (Boolean)taula2.getValueAt(row, column);
			       picturePanel2.changeLine(data,row,2);
			     }
			   }
			  });
	    	
			if (first) picturePanel2.addMouseWheelListener(new MouseAdapter() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					String message;
					int notches = e.getWheelRotation();
					double z=0;
					

			    
			    // Same zoom rule as for the sky picture; here the view is moved before the panels
			    // are revalidated.
			    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			    	z=1+e.getUnitsToScroll()/100.0;
			    } else {/* scroll_block_scroll */z=1-e.getUnitsToScroll()/100.0;
			    }
			    
			    picturePanel2.zoom(z);
					    
					    
				Point pb=new Point(e.getX(),e.getY());
			    picturePanel2.setImageCenter(pb);
			    panel2.getViewport().setViewPosition(pb);
				picturePanel2.revalidate();
			    picturePanel2.repaint();
			    panel2.revalidate();
			    panel2.repaint();
		    
				}
			});
	     	
	     	
		    if (first) frame2.addKeyListener(new KeyAdapter()
		    {
			     public void keyPressed(KeyEvent evt) {
			    	if (evt.getKeyCode()==KeyEvent.VK_UP) {
			    		    double  z=1.1;
					
			    			picturePanel2.zoom(z);
			    			picturePanel2.revalidate();
			    			picturePanel2.repaint();
			    			panel2.revalidate();
			    			panel2.repaint();
			    			Point pb=new Point(MouseInfo.getPointerInfo().getLocation().x,MouseInfo.getPointerInfo().getLocation().y);
						    picturePanel2.setImageCenter(pb);
						    panel2.getViewport().setViewPosition(pb);  
			    	}	            		
			    	else if (evt.getKeyCode()==KeyEvent.VK_DOWN) {
			    		    double  z=0.9;
					
			    			picturePanel2.zoom(z);
			    			picturePanel2.revalidate();
			    			picturePanel2.repaint();
			    			panel2.revalidate();
			    			panel2.repaint();
			    			Point pb=new Point(MouseInfo.getPointerInfo().getLocation().x,MouseInfo.getPointerInfo().getLocation().y);
						    picturePanel2.setImageCenter(pb);
						    panel2.getViewport().setViewPosition(pb);  
			    	}
			    }
			    
		    });
	      	
			
         } // end if approve
	}
	
	/**
	 * Builds a false color picture from the sky and mount pictures, which must both be open
	 * already, and shows it in frame3 with both centers marked and its height fitted to the
	 * window.
	 */
	private void menuAddImagesActionPerformed(@SuppressWarnings("unused") final ActionEvent evt) {
     	picturePanel3.setVisible(true);
	    panel3.setMaximumSize(picturePanel3.getMaximumSize());
	    panel3.setMinimumSize(picturePanel3.getMinimumSize());
	    panel3.setPreferredSize(picturePanel3.getPreferredSize());
	    panel3.setSize(picturePanel3.getMinimumSize());
	    panel3.setViewportView(picturePanel3);
	    panel3.repaint();
	    
		frame3.pack();
     	frame3.setVisible(true);
		frame3.setMaximumSize(picturePanel3.getMaximumSize());
 		frame3.setPreferredSize(picturePanel3.getPreferredSize());

        // position frame in screen
     	frame3.setBounds (300, 300, DIMMAX_WINDOW, DIMMAX_WINDOW) ;

     	addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
     	
		// This assumes both the sky and the mount image were opened first.
		BufferedImage imgBuffer1=imageToBufferedImage(picturePanel1.getImage());
		// For a TYPE_INT_RGB raster, getPixels returns three samples per pixel (red, green, blue),
		// so sample xy*3 is the red value of pixel xy.
		int []pixels1=imgBuffer1.getRaster().getPixels(0,0,imgBuffer1.getWidth(),imgBuffer1.getHeight(),(int[])null);
		 
		BufferedImage imgBuffer2=imageToBufferedImage(picturePanel2.getImage());
		int []pixels2=imgBuffer2.getRaster().getPixels(0,0,imgBuffer2.getWidth(),imgBuffer2.getHeight(),(int[])null);
	 
		Color colorpoint = new Color(150,150,250);
	   		
		// The output size comes from the sky picture; the mount picture must have at least as many
		// pixels, or the loop reads past the end of pixels2.
		int w=imgBuffer1.getWidth();
		int h=imgBuffer1.getHeight();
		int pixels[] = new int[w * h];
		int index = 0;
		int [] pix=new int[w*h];
		
		// merge: sky image in green channel, mount image in blue channel
		for(int xy=0;xy<w*h;xy++){
		  // Each pixel takes the red sample of the sky picture as its green and the red sample of
		  // the mount picture as its blue; the byte cast and the 0xff mask keep each value in 0 to
		  // 255.
		  int g=(0xff & (byte)pixels1[xy*3]);
		  int b=(0xff & (byte)pixels2[xy*3]);
		  // Red is fixed at 20 and alpha is full. Example: sky red 200 and mount red 50 give
		  // 0xFF14C832.
		  int r= 20;
		   pixels[index++] = (0xFF << 24) | (r << 16) | (g << 8) | b;
		}
		
		// createImage on this frame turns the packed ARGB array into an Image with w pixels per
		// scanline.
		Image imn=createImage(new MemoryImageSource(w,h,pixels,0,w));
		   
       picturePanel3.setImage(imn);
       // The sky center is drawn in yellow and the mount center in pale blue, as the calculate
       // buttons last left them, or (0,0) if not yet computed.
       picturePanel3.addCenter(centers,Color.YELLOW);
       picturePanel3.addCenterSec(centerm,colorpoint);
       // The initial zoom fits the image height to the window: DIMMAX_WINDOW over the height.
       // Example: a 1600 pixel high image gives 0.5.
       double z=(double)DIMMAX_WINDOW/h;
       picturePanel3.zoom(z);
       picturePanel3.repaint();
		
		//set mouse wheel control, on the first merge only
		final boolean first=picturePanel3.getMouseWheelListeners().length==0;
			// Wheel and key zoom work as for the sky picture and are added once, because frame3
			// and its panel are reused on each merge.
			if (first) picturePanel3.addMouseWheelListener(new MouseAdapter() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					String message;
					int notches = e.getWheelRotation();
			    double  z=0;
			    
			    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			        z=1+e.getUnitsToScroll()/100.0;
			    } else {/* scroll_block_scroll */z=1-e.getUnitsToScroll()/100.0;
			    }
			    picturePanel3.zoom(z);
					Point pb=new Point(e.getX(),e.getY());
					picturePanel3.setImageCenter(pb);
					panel3.getViewport().setViewPosition(pb);  
			   	  picturePanel3.revalidate();
				    picturePanel3.repaint();
				    panel3.revalidate();
					panel3.repaint();
				}
			});
	     	
	     	
		    if (first) frame3.addKeyListener(new KeyAdapter()
		    {
			    public void keyPressed(KeyEvent evt) {
			    	if (evt.getKeyCode()==KeyEvent.VK_UP) {
			    		double  z=1.1;
		    		    
			    		picturePanel3.zoom(z);
			    		picturePanel3.revalidate();
			    		picturePanel3.repaint();
			    		panel3.revalidate();
			    		panel3.repaint();
						Point pb=new Point(MouseInfo.getPointerInfo().getLocation().x,MouseInfo.getPointerInfo().getLocation().y);
						picturePanel3.setImageCenter(pb);
						panel3.getViewport().setViewPosition(pb);  
			    	}	            		
			    	else if (evt.getKeyCode()==KeyEvent.VK_DOWN) {
			    		double  z=0.9;
					
			    			picturePanel3.zoom(z);
			    			picturePanel3.revalidate();
			    			picturePanel3.repaint();
			    			panel3.revalidate();
			    			panel3.repaint();
			    			Point pb=new Point(MouseInfo.getPointerInfo().getLocation().x,MouseInfo.getPointerInfo().getLocation().y);
						    picturePanel3.setImageCenter(pb);
						    panel3.getViewport().setViewPosition(pb);  
			    	}
			    }
			    
		    });	    
	}
	
	/**
	 * Shows a small always-on-top dialog with centered program information.
	 */
	private void menuAboutActionPerformed(@SuppressWarnings("unused") final ActionEvent evt) {
    	JTextPane textAbout=new JTextPane();
    	textAbout.setFont(new Font("Arial",Font.PLAIN,12));
    	textAbout.setText("\nPolar axis alignement\n\nApplication based on Sanchez-Valente Method \n\nAtmospheric refraction correction based on \nSæmundsson formula(1986) \n\nPolaralign 0.10\nSoftware developed by Jordan Sample\n 2014 ");
    	textAbout.setEditable(false);
    	textAbout.setVisible(true);
    	textAbout.setMinimumSize(new Dimension(300,200));
    	textAbout.setPreferredSize(new Dimension(300,200));
    	textAbout.setAlignmentX(0.5f);
		textAbout.setMargin(new Insets(10,20,20,20));
    	textAbout.setOpaque(true);
    	// The center alignment is applied to the whole text, from offset 0 to the document length.
    	StyledDocument doc = (StyledDocument) textAbout.getDocument();
    	SimpleAttributeSet center = new SimpleAttributeSet();
    	StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
    	doc.setParagraphAttributes(0, doc.getLength(), center, false);
    
    	JDialog jd=new JDialog();
   	    jd.setTitle("About");
   	    jd.setVisible(true);
   	    jd.setAlwaysOnTop(true);
   	    jd.setLocation (300, 200) ;
   	    jd.setLayout(new BoxLayout(jd.getContentPane(), BoxLayout.Y_AXIS));
   		// setBounds overrides the earlier setLocation, and setSize then keeps the (5,5) location
   		// with a 350 by 250 size.
   		jd.setBounds (5,5,5, 5);
   		jd.setSize(350,250);
   	   	jd.add(textAbout);

    }
   
    /**
     * Copies an Image into an RGB BufferedImage by drawing it at the origin. The image must be
     * loaded: getWidth(null) and getHeight(null) return -1 while the size is unknown, and the
     * BufferedImage constructor rejects that.
     */
    public BufferedImage imageToBufferedImage(Image im)
    {
      BufferedImage bi=new BufferedImage
          (im.getWidth(null),im.getHeight(null),BufferedImage.TYPE_INT_RGB);
      Graphics bg=bi.getGraphics();
      bg.drawImage(im,0,0,null);
      bg.dispose();
      return bi;
    }
    
    
   // Convert a BufferedImage to an Image 
    public Image bufferedImageToImage(BufferedImage bi)
    {
      Image im=null;
      
      im=createImageEmpty();
      Graphics ig=im.getGraphics();
      ig.drawImage(bi,0,0,null);
      ig.dispose();
      return im;
    }
    
	/**
	 * Funcio que genera una imatge buida (gris).
	 * 
	 * @return imatge
	 */
    
	public Image createImageEmpty(){

	// Gray filler image of 512 by 512 pixels, each opaque with red, green and blue set to 100.
	int w=512;int h=512;
	int pixels[] = new int[w * h];
	int index = 0;
	for(int xy=0;xy<=w*h-1;xy++){
		  int c=100;
		  pixels[index++] = (0xFF << 24) | (c << 16) | (c << 8) | c;
		}
	Image im=createImage(new MemoryImageSource(w,h,pixels,0,w));
	return (im);
	}


	/**
	 * Builds a 512 by 512 image of vertical stripes from a three-color palette of green and two
	 * successively darker greens.
	 */
	public Image createImageEmpty2(){

	int w=512;int h=512;
	byte pixels[] = new byte[w * h];
	int index = 0,arraySize = 3;
	Color[] colorArray = new Color[arraySize];
	colorArray[0] = Color.green;
	// Each entry is darker() of the one before, so index 0 is green, index 1 darker and index 2
	// darker again.
	for (int i = 1; i < arraySize; i++)
	colorArray[i] = colorArray[i - 1].darker();
	byte reds[] = new byte[arraySize];
	byte greens[] = new byte[arraySize];
	byte blues[] = new byte[arraySize];
	for (int i = 0; i < arraySize; i++) {
	reds[i] = (byte) colorArray[i].getRed();
	greens[i] = (byte) colorArray[i].getGreen();
	blues[i] = (byte) colorArray[i].getBlue();
	}
	
	// The palette index depends on x alone, as x mod 3: columns 0, 3 and 6 are green, and column 4
	// uses index 1.
	for (int y = 0; y < h; y++)
	for (int x = 0; x < w; x++)
	pixels[index++] = (byte) (x % arraySize);
	
	
	// An IndexColorModel with 8-bit pixels and three entries maps each byte to its palette color.
	Image im=createImage(new MemoryImageSource(w,h,
	new IndexColorModel(8, arraySize, reds,greens, blues),pixels,0,w));
	return (im);
	}

	/* --------------------------------------------------------
	 * creaTaula
	* creaTaula es un subprograma de creacio 
	* dels components taula mitjancant les seves propietats
	* @param titol
	* @return taula 
	--------------------------------------------------------*/

private JTable creaTaula(String titol) {
	// Builds a 50-row by 6-column table of star number, OK box, then x and y of the first and
	// second point, with typed columns and fixed minimum widths.
	final JTable taula=new JTable();
	taula.setModel(new DefaultTableModel(
			new Object[][] {
					new Object[6],//0
					new Object[6],//1
					new Object[6],//2
					new Object[6],//3
					new Object[6],//4
					new Object[6],//5
					new Object[6],//6
					new Object[6],//7
					new Object[6],//8
					new Object[6],//9
					new Object[6],//10
					new Object[6],//11
					new Object[6],//12
					new Object[6],//13
					new Object[6],//14
					new Object[6],//15
					new Object[6],//16
					new Object[6],//17
					new Object[6],//18
					new Object[6],//19
					new Object[6],//20
					new Object[6],//21
					new Object[6],//22
					new Object[6],//23
					new Object[6],//24
					new Object[6],//25
					new Object[6],//26
					new Object[6],//27
					new Object[6],//28
					new Object[6],//29
					new Object[6],//30
					new Object[6],//31
					new Object[6],//32
					new Object[6],//33
					new Object[6],//34
					new Object[6],//35
					new Object[6],//36
					new Object[6],//37
					new Object[6],//38
					new Object[6],//39
					new Object[6],//40
					new Object[6],//41
					new Object[6],//42
					new Object[6],//43
					new Object[6],//44
					new Object[6],//45
					new Object[6],//46
					new Object[6],//47
					new Object[6],//48
					new Object[6],//49
	},
			new String[] {
					"STAR", "OK", "X1", "Y1", "X2", "Y2"
			}
			) {				
				// The column classes make JTable render column 1 as a checkbox and the others as
				// numbers.
				Class[] types = new Class[] {
						Integer.class, Boolean.class, Integer.class, Integer.class, Integer.class, Integer.class
				};
				// All cells are editable, including the star number and the coordinates that the
				// click handlers write.
				boolean[] canEdit = new boolean[] {
						true, true, true, true, true, true
				};

				public Class<?> getColumnClass(final int columnIndex) {
					return types[columnIndex];
				}
				public boolean isCellEditable(final int rowIndex, final int columnIndex) {
					return canEdit[columnIndex];
				}
				
	});
	
	// Preferred and minimum widths in pixels: 30 for the number and OK columns and 40 for the
	// coordinates.
	final int[] c=new int[6];
	final int[] cm=new int[6];
	c[0]=30;
	c[1]=30;
	c[2]=40;
	c[3]=40;
	c[4]=40;
	c[5]=40;
	cm[0]=30;
	cm[1]=30;
	cm[2]=40;
	cm[3]=40;
	cm[4]=40;
	cm[5]=40;

	final Border blackline = BorderFactory.createLineBorder(Color.black,3);
	
	for( int i=0;i<=5;i++){
		final TableColumn column=taula.getColumnModel().getColumn(i);
	    column.setPreferredWidth(c[i]);
	    column.setMinWidth(cm[i]);
 	}
	taula.setGridColor(Color.blue);
	taula.setBorder(blackline);
	taula.setRowHeight(20);
	taula.getTableHeader().setVisible(true);
	taula.setTableHeader(new JTableHeader());
	// The title is stored as the component name.
	taula.setName(titol);
	
	// Column 0 is prefilled with star numbers 1 to 50, matching the row+1 labels passed to
	// drawPoint, and column 1 starts unticked.
	for( int i=1;i<=50;i++){
 		taula.setValueAt(i,i-1,0);
 		taula.setValueAt(false,i-1,1);
 	}
 	
	return taula;
}

 /* --------------------------------------------------------
  * metode calculateCenter (calcula el centre a partir de les dades de la taula n).
  * realitza la resolucio de la equacio matricial A*x=B on A es la matriu de punts
  * B es la matriu de canal info i x els valors Nx i Ny de la  correcio del punt
  * es calcula per maxims quadrats i finalment es resol
  * En aquesta versio el punt es dibuixa sobre el bitmap
  * 
  * @param	numtaula, maxdata, ctemp
  * @return centre
  --------------------------------------------------------*/
 
 private Point calculateCenter(int maxdata, int numtaula,double[][] ctemp){
	 // Finds the center of one table's ticked pairs. Rows 0 to maxdata-1 are scanned and the
	 // ticked rows copied into dat. bisectorRow turns each into an equation, Jama solves the
	 // system, and the center is written to its label and drawn on the picture. Returns (0,0) for
	 // an empty table or when fewer than two rows are ticked.
	 final double[][] dat = new double[maxdata][6];    
	 final double[][] dato = new double[maxdata][6];    
	 final Point center=new Point(0,0);
     int numdata=0;
     Boolean datavalid=false;
    	
	 // check data in global variable before start
	 if (maxdata==0 & numtaula==1){
	     // maxdata 0 means no click since the last open or clear; the label turns red and (0,0) is
	     // returned without reading the table.
	     etiq5.setText(" THE SKY TABLE IS EMPTY!!!!!");
	     etiq5.setOpaque(true);
	     pintaEtiqueta(etiq5,-1);
	     final Point p=new Point(0,0);
	     return p;		 
	 } else if (maxdata==0 & numtaula==2){
      etiq6.setText("THE MOUNT TABLE IS EMPTY!!!!!");
      etiq6.setOpaque(true);
      pintaEtiqueta(etiq6,-1);
      final Point p=new Point(0,0);
      return p;		 
	 }
		 
	 // check if there enought data to run regression depending of table 
	 if(numtaula==1){
	 	for(int i=0;i<maxdata;i++){
	 		// Only rows with OK ticked enter the fit; they are packed to the front of dat so that
	 		// numdata counts them.
	 		if( (Boolean) taula1.getValueAt(i,1)){
	 			dat[numdata][0]=ctemp[i][0];
	 			dat[numdata][1]=ctemp[i][1];
	 			dat[numdata][2]=ctemp[i][2];
	 			dat[numdata][3]=ctemp[i][3];
	 			numdata++;
	 		}
	 	}
	 	// At least two bisectors are needed to meet in a point, so with fewer ticked rows
	 	// datavalid stays false and the center stays (0,0).
	 	if (numdata<2) {
 			etiq5.setText(" NOT ENOUGH DATA IN THE SKY TABLE!!!!!");
 			datavalid=false;
		    etiq5.setOpaque(true);
		    pintaEtiqueta(etiq5,-1);
 		}else{
 			datavalid=true;
 		}
	 }
	 if(numtaula==2){
	 	for(int i=0;i<maxdata;i++){
	 		if( (Boolean) taula2.getValueAt(i,1)){
	 			dat[numdata][0]=ctemp[i][0];
	 			dat[numdata][1]=ctemp[i][1];
	 			dat[numdata][2]=ctemp[i][2];
	 			dat[numdata][3]=ctemp[i][3];
	 			numdata++;
	 		}
	 	}
	 	if (numdata<2) {
 			etiq6.setText(" NOT ENOUGH DATA IN THE MOUNT TABLE!!!!!");
 			datavalid=false;
	 		etiq6.setOpaque(true);
			pintaEtiqueta(etiq6,-1);
 		}else{
 			datavalid=true;
 		}
	 }
	 
	 // calculate the perpendicular bisector of each pair of points
	 final double a[][] = new double[numdata][2];
	 // One equation per ticked pair: a holds the coefficients of the two unknowns, the center's x
	 // and y, and b the right side.
	 final double b[][] = new double[numdata][1];
	 
	 for(int i=0;i<numdata;i++){
	 	if((dat[i][0]!=Double.NaN) & (dat[i][1]!=Double.NaN) & (dat[i][2]!=Double.NaN) & (dat[i][3]!=Double.NaN)) {
	 	    DataPoint p1=new DataPoint(dat[i][0],dat[i][1]);
	 	    DataPoint p2=new DataPoint(dat[i][2],dat[i][3]);
	 		// bisectorRow fills dato[i] as (slope term, right side, y coefficient); see its
	 		// comment for the horizontal and identical-point cases.
	 		bisectorRow(p1,p2,dato[i]);
	 	}
	 }
	 
	 if (datavalid){
		 
		 for(int i=0;i<numdata;i++){	
			a[i][0]=-dato[i][0];
			a[i][1]=dato[i][2];
			b[i][0]=dato[i][1]; 
		 }
		 
		// Each bisector y = mo*x + xo0 is rewritten as -mo*x + 1*y = xo0, one row per pair, so the
		// solution x holds the center (x, y). Jama's solve gives the exact intersection for two
		// rows and a least squares fit for more. Example: pairs (0,0)-(2,2) and (0,0)-(2,-2) give
		// rows [1,1 | 2] and [-1,1 | -2], so the center is (2,0). A vertical bisector x = c gives
		// the row [1,0 | c].
		Matrix A = new Matrix(a);
		Matrix B = new Matrix(b);
		// Jama throws a RuntimeException when A is singular or rank deficient. This happens when
		// all the bisectors used are parallel, or when fewer than two pairs have distinct points.
		Matrix x = A.solve(B);
		final Matrix r = A.times(x).minus(B);
		final double rnorm = r.normInf();
		// The solution is cast to int, truncating toward zero, so 412.8 becomes 412.
		center.x=(int) x.get(0,0);
		center.y=(int) x.get(1,0);
		
		 
		 // The sky center is drawn in yellow on picturePanel1 and the mount center in a blue-gray
		 // on picturePanel2.
		 if (numtaula==1) {
		     etiq3.setText("(X,Y) of the sky center: (" + center.x + "," + center.y + ")");
		     etiq3.setOpaque(true);
			 pintaEtiqueta(etiq3,0);
			 final Color colorpoint = Color.YELLOW;
			 picturePanel1.addCenter(center,colorpoint);
		 } else if (numtaula==2) {
		     etiq4.setText("(X,Y) of the mount center: (" + center.x + "," + center.y + ")");
	 	     etiq4.setOpaque(true);
	 	     pintaEtiqueta(etiq4,1);
	 	     final Color colorpoint = new Color(150,150,200);
	 	     picturePanel2.addCenter(center,colorpoint);
		 }
	 }
     return center;
 }
 
 
 
 /* --------------------------------------------------------
  * metode calculateCenter Ref (calcula el centre corregient el valor de refraccio de les dades de la taula n).
  * realitza la resolucio de la equacio matricial A*x=B on A es la matriu de punts
  * B es la matriu de canal info i x els valors Nx i Ny de la  correcio del punt
  * es calcula per maxims quadrats i finalment es resol..
  * En aquesta versio el punt es dibuixa sobre el bitmap.
  * 
  * @param	numtaula, maxdata, ctemp
  * @return centre
  --------------------------------------------------------*/
 
 private Point calculateCenterRef(int maxdata, int numtaula,double[][] ctemp){
	 // Same fit as calculateCenter; for the mount table the center's y is then increased by the
	 // refraction in pixels from calculateRef, which also refreshes the refraction fields.
	 Point center=new Point(0,0);
	 double[][] dat = new double[maxdata][6];    
	 double[][] dato = new double[maxdata][6];    
     int numdata=0;
     Boolean datavalid=false;
    	
	// check data in global variable before start
	if (maxdata==0 & numtaula==1){
		etiq5.setText(" THE SKY TABLE IS EMPTY!!!!!");
	   	etiq5.setOpaque(true);
		pintaEtiqueta(etiq5,-1);
		Point p=new Point(0,0);
		return p;		 
	} else if (maxdata==0 & numtaula==2){
	    etiq6.setText("THE MOUNT TABLE IS EMPTY!!!!!");
	   	etiq6.setOpaque(true);
		pintaEtiqueta(etiq6,-1);
		Point p=new Point(0,0);
		return p;		 
	}
		 
	// check if there enought data to run regression depending of table 
	if(numtaula==1){
		for(int i=0;i<maxdata;i++){
			if( (Boolean) taula1.getValueAt(i,1)){
				dat[numdata][0]=ctemp[i][0];
				dat[numdata][1]=ctemp[i][1];
				dat[numdata][2]=ctemp[i][2];
				dat[numdata][3]=ctemp[i][3];
				numdata++;
			}
		}
		if (numdata<2) {
			etiq5.setText(" NOT ENOUGH DATA IN THE SKY TABLE!!!!!");
			datavalid=false;
		   	etiq5.setOpaque(true);
			pintaEtiqueta(etiq5,-1);
		}else{
			datavalid=true;
		}
	}
	if(numtaula==2){
		for(int i=0;i<maxdata;i++){
			if( (Boolean) taula2.getValueAt(i,1)){
				dat[numdata][0]=ctemp[i][0];
		 		dat[numdata][1]=ctemp[i][1];
				dat[numdata][2]=ctemp[i][2];
		 		dat[numdata][3]=ctemp[i][3];
		 		numdata++;
		 	}
	 	}
	 	if (numdata<2) {
 			etiq6.setText(" NOT ENOUGH DATA IN THE MOUNT TABLE!!!!!");
 			datavalid=false;
		   	etiq6.setOpaque(true);
			pintaEtiqueta(etiq6,-1);
 		}else{
 			datavalid=true;
 		}
	 }
	 // calculate the perpendicular bisector of each pair of points

	 double a[][] = new double[numdata][2];
	 double b[][] = new double[numdata][1];
	 
	 for(int i=0;i<numdata;i++){
		if((dat[i][0]!=Double.NaN) & (dat[i][1]!=Double.NaN) & (dat[i][2]!=Double.NaN) & (dat[i][3]!=Double.NaN)) {
		    DataPoint p1=new DataPoint(dat[i][0],dat[i][1]);
		    DataPoint p2=new DataPoint(dat[i][2],dat[i][3]);
			bisectorRow(p1,p2,dato[i]);
		}
	 }
	 // calculate point center
	 if (datavalid){
		 
		 for(int i=0;i<numdata;i++){
			a[i][0]=-dato[i][0];
			a[i][1]=dato[i][2];
			b[i][0]=dato[i][1]; 
		 }
		 
		Matrix A = new Matrix(a);
		Matrix B = new Matrix(b);
		Matrix x = A.solve(B);
		Matrix r  = A.times(x).minus(B);
		double rnorm = r.normInf();
		center.x=(int) x.get(0,0);
		center.y=(int) x.get(1,0);
		
		 if (numtaula==1) {
		     etiq3.setText("(X,Y) of the sky center: (" + center.x + "," + center.y + ")");
		     etiq3.setOpaque(true);
			 pintaEtiqueta(etiq3,0);
			 picturePanel1.addCenter(center,Color.YELLOW);

		 } else if (numtaula==2) {
			 // Refraction in pixels, 0 while the latitude or scale field is empty; the int cast
			 // drops the fraction. Example: 41 degrees at 2 arcsec per pixel gives about 34.9, so
			 // y grows by 34, which moves the center down the picture because image y grows
			 // downward.
			 double refval=calculateRef();
			 center.y=center.y+(int) refval;
		     etiq4.setText("(X,Y) of the mount center: (" + center.x + "," + center.y + ")");
	 	     etiq4.setOpaque(true);
	 	     pintaEtiqueta(etiq4,1);
	 	     picturePanel2.addCenter(center,new Color(150,150,200));
		 }
	 }
     
     return center;
 }
 
 
 /**
  * Reads the latitude and image scale fields, shows the refraction in arcseconds and in pixels,
  * and returns the pixel value. Example: latitude 41 and scale 2 give about 69.9 arcseconds, shown
  * as 69, and 34.9 pixels, shown as 34 and returned unrounded. If either field is empty it returns
  * 0 and leaves the outputs as they were.
  */
 private double calculateRef(){
 		double refval=0;
		String latitudeText=input2.getText();
		String scaleText=input3.getText();
		double latitude;
		double pscale;
		
		// & evaluates both sides; both texts must be non-empty for the fields to be updated.
		if (!latitudeText.isEmpty()  & !scaleText.isEmpty() ){
			// Text that is not a number makes parseFloat throw NumberFormatException, which ends
			// this call before any field is written.
			latitude=Float.parseFloat(latitudeText);
			pscale=Float.valueOf(scaleText).floatValue();
			refval=calcRef(latitude,pscale);
			// The arcsecond and pixel values are shown truncated to whole numbers.
			input10.setText(Integer.toString((int)refval));
			input11.setText(Integer.toString((int)(refval / pscale)));
			refval=(refval / pscale);
		}
	
		return refval;
 }
 
 private void clearRef(){
		input10.setText("");
		input11.setText("");
 }

 
/* --------------------------------------------------------
* metode calculateOrtoLine:
* calcula l'equacio de la recta perpendicular al segment p1,p2
* que passa pel seu punt mig.
 * (y=mo*x+xo0)
 * where: mo=slope, xo0=intercept
* Si la pendent del segment es zero retorna (0,0).
*
* @param p1, p2
* @return porto
*----------------------------------------------------------
*----------------------------------------------------------*/
	
 private DataPoint calculateOrtoLine(DataPoint p1,DataPoint p2){
	 // Returns the perpendicular bisector of p1 and p2 packed into a DataPoint, slope in x and
	 // intercept in y. Example: (0,0) and (2,2) have midpoint (1,1) and slope 1, so the bisector
	 // has slope -1 and intercept 1-(-1)(1)=2, the line y = -x + 2. For a zero slope, pr is
	 // returned as created.
	 DataPoint pm=new DataPoint();
	 DataPoint pr=new DataPoint();
	 double mo;		 // slope of the line
	 double xo0;		 // value of y at x=0 of the line
	 if ((p1.x!=Double.NaN) & (p1.y!=Double.NaN) & (p2.x!=Double.NaN)& (p2.y!=Double.NaN)){
	 	// Midpoint of the segment, the point the bisector passes through.
	 	pm.x=(p1.x+p2.x)/2;
	 	pm.y=(p1.y+p2.y)/2;
	 	double m=slopeLine(p1,p2);
	 	//check if the slope is zero
	 	if (m!=0) {
			// Negative reciprocal of the segment slope; the infinite slope of a vertical segment
			// gives -0.0, a horizontal bisector through the midpoint.
			mo=-1/m;
			xo0=pm.y-mo*pm.x;
			pr.x=mo;
			pr.y=xo0;
	 	}
	 }	 

	 return pr;	 
 }
	
/* --------------------------------------------------------
 * metode bisectorRow
 * writes the perpendicular bisector of p1,p2 into row as the
 * equation -row[0]*x + row[2]*y = row[1].
 * A horizontal segment has the vertical bisector x = midpoint x, kept with a zero y
 * coefficient in row[2]. A vertical segment gives the slope -1/infinity = -0.0, the
 * line y = midpoint y. Two identical points give a NaN slope and no bisector, so the
 * row keeps its initial zeros and adds nothing to the fit.
 *----------------------------------------------------------*/

 private void bisectorRow(DataPoint p1,DataPoint p2,double[] row){
	 double m=slopeLine(p1,p2);
	 if(m==0){
		 row[0]=-1;
		 row[1]=(p1.x+p2.x)/2;
	 }else if(!Double.isNaN(m)){
		 DataPoint pr=calculateOrtoLine(p1,p2);
		 row[0]=pr.x;
		 row[1]=pr.y;
		 row[2]=1;
	 }
 }

/* --------------------------------------------------------
 * metode calculateDisplacement
 * calcula el desplacament entre el centre de referencia sky i mount
 * i dibuixa una linia entre els dos
 *----------------------------------------------------------
*----------------------------------------------------------*/
	
private void calculateDisplacement(){
	// Needs an arcsec-per-pixel value in ctext1 and both centers with nonzero coordinates; without
	// the centers it reports that the displacement cannot be calculated, and with an empty ctext1
	// it does nothing.
	if (ctext1.getText().length() > 0){
		// parseDouble throws NumberFormatException when the text is not a number.
		double arcsp = Double.parseDouble(ctext1.getText());
		 
		if (centers.x!=0 & centers.y!=0 & centerm.x!=0 & centerm.y!=0) {
			 
			// Each move is the mount center minus the sky center, in image pixels.
			etiq7.setText("MOVE X= " + (centerm.x - centers.x) + "    MOVE y= " + (centerm.y - centers.y) );
			etiq7.setOpaque(true);
			final Border blackline = BorderFactory.createLineBorder(Color.black);
			etiq7.setBorder(blackline);
			pintaEtiqueta(etiq7,0);
			pintaLinia();
			pintaElipsi();
			// The error is the straight-line distance between the centers. Example: sky (500,400)
			// and mount (530,360) give moves 30 and -40 and an error of 50 pixels, which at 1.5
			// arcsec per pixel is 75.0 arcseconds.
			double moderr=Math.sqrt( Math.pow(centerm.x - centers.x,2) + Math.pow(centerm.y - centers.y,2) );
			int err=(int) moderr;
			etiq8.setText("Error value (pixels / arcsec): " + err + " / " + ( + err*arcsp ));
		} else {
		    etiq7.setText("DISPLACEMENT IMPOSSIBLE TO CALCULATE");
			etiq7.setOpaque(true);
			final Border blackline = BorderFactory.createLineBorder(Color.black);
			etiq7.setBorder(blackline);
		    pintaEtiqueta(etiq7,-1);
		}
	}
}

/* --------------------------------------------------------
* metode clearTable
* borra la taula
* @param taula, ctemp, numtaula
*----------------------------------------------------------
*----------------------------------------------------------*/
    
 private void clearTable(JTable taula,double[][] ctemp,int numtaula){
	 // Empties one table and its point array over the 50 table rows: coordinates back to 0, OK
	 // unticked, coordinate cells blank, and the drawings on the matching picture cleared.
	 for( int i=0;i<50;i++){
		    // clearing ctemp
		    ctemp[i][0]=0;
		    ctemp[i][1]=0;
		    ctemp[i][2]=0;
		    ctemp[i][3]=0;

			// Unticking fires the table listener, so changeLine is called for each row.
			taula.setValueAt(false,i,1);
			taula.setValueAt("",i,2);
			taula.setValueAt("",i,3);
			taula.setValueAt("",i,4);
			taula.setValueAt("",i,5);
			if (numtaula==1){
				picturePanel1.clearDraw();
			}else if(numtaula==2){
				picturePanel2.clearDraw();
			}
	 }
 }
 
 /* --------------------------------------------------------
  * metode slopeline
  * calcula el slope d'una recta determinades per 2 punts
  * 
  * @param p1
  * @param p2
  * @return m
  *-----------------------------------------------
 *----------------------------------------------------------*/
	
public double slopeLine(DataPoint p1, DataPoint p2){
	// Rise over run. A vertical segment gives positive or negative infinity, two identical points
	// give NaN (0/0), and a horizontal segment gives 0.
	double m=(p2.y-p1.y)/(p2.x-p1.x);
	return m;
}

	/* --------------------------------------------------------
	 * metode pintaestiqueta
	 * pinta les etiquetes segons registre
	 * 0 yello
	 * 1 green
	 * 2 blue
	 * -1 red
	 * 
	 * @param etiqueta i signe
	 ----------------------------------------
	*----------------------------------------------------------*/

	public void pintaEtiqueta(JLabel etiqueta, int signe){
	 	// Codes: 1 green, 0 yellow, -1 red with yellow text, 2 blue with white text; any other
	 	// code leaves the label unchanged.
	 	if(signe==1){
	 	 etiqueta.setBackground(Color.green);
		 etiqueta.setForeground(Color.black);
	 	}else if(signe==0){
	 	 etiqueta.setBackground(Color.yellow);
		 etiqueta.setForeground(Color.black);
	 	}else if(signe==-1) {
	 	 etiqueta.setBackground(Color.red);
		 etiqueta.setForeground(Color.yellow);
	 	}else if(signe==2) {
		 etiqueta.setBackground(Color.blue);
		 etiqueta.setForeground(Color.white);
	 	}
	}
	
	/* --------------------------------------------------------
	 * metode pintaBut
	 * pinta els butons segons registre
	 * 0 yello
	 * 1 green
	 * 2 blue
	 * -1 red
	 * 3 silver
	 * 
	 * @param etiqueta i signe
	 --------------------------------------
	*----------------------------------------------------------*/

	public void pintaBut(JButton but, int signe){
	 	// Same codes as pintaEtiqueta plus 3, light gray, which is the buttons' default look from
	 	// butSet.
	 	if(signe==1){
	 	 but.setBackground(Color.green);
		 but.setForeground(Color.black);
	 	}else if(signe==0){
	 	 but.setBackground(Color.yellow);
		 but.setForeground(Color.black);
	 	}else if(signe==-1) {
	 	 but.setBackground(Color.red);
		 but.setForeground(Color.yellow);
	 	}else if(signe==2) {
		 but.setBackground(Color.blue);
		 but.setForeground(Color.white);
	 	}else if(signe==3) {
		 but.setBackground(Color.lightGray);
		 but.setForeground(Color.black);
	 	}
	}

	/* --------------------------------------------------------
	* metode pintaLinia
	* draws the displacement direction line in the draw area
	--------------------------------------------------------*/
	   
private void pintaLinia() {
	// The direction of the move as a unit vector scaled to 60 pixels, drawn from the canvas point
	// (100,100). Example: a move of (30,-40) has length 50, so the line ends at (136,52).
	double modlin=Math.sqrt( Math.pow(centerm.x - centers.x,2) + Math.pow(centerm.y - centers.y,2) );
	Line2D.Double line=new 	Line2D.Double(100,100,100+60*(centerm.x - centers.x)/modlin,100+60*(centerm.y - centers.y)/modlin);
	
  	drawArea.tomaLinea(line);
    drawArea.repaint();
	  
}
	   
	   
	/* --------------------------------------------------------
   * metode pintaElipsi
   * draws the start and end marks of the displacement line in the draw area
   --------------------------------------------------------*/
	   
private void pintaElipsi() {
// Marks both ends of the direction line with circles 10 pixels wide; each bounding box is offset
// by 5 so its circle is centered on the end point.
double modlin=Math.sqrt( Math.pow(centerm.x - centers.x,2) + Math.pow(centerm.y - centers.y,2) );

drawArea.tomaElipse1(new Ellipse2D.Double(95,95,10,10));
drawArea.tomaElipse2(new Ellipse2D.Double(100+60*(centerm.x - centers.x)/modlin-5,100+60*(centerm.y - centers.y)/modlin-5,10,10));
	  
	drawArea.repaint();
	  
}
	/* --------------------------------------------------------
	* metode Night
	* sets the night color scheme
	--------------------------------------------------------*/
	
private void Night() {
	// Set frame colors to red

	drawArea.colorChange(Color.RED,Color.WHITE);
	// Night scheme: red backgrounds on the main window's panels, the sky and mount scroll panes
	// and both tables, with red and white passed to the canvas's colorChange.
	picturePanel.setBackground(Color.RED);
	frame.setBackground(Color.RED);
	panel.setBackground(Color.RED);
	panel1.setBackground(Color.RED);
	panel2.setBackground(Color.RED);
	p1.setBackground(Color.RED);
	p2.setBackground(Color.RED);
	p3.setBackground(Color.RED);
	p4.setBackground(Color.RED);
	p5.setBackground(Color.RED);
	p6.setBackground(Color.RED);
	p7.setBackground(Color.RED);
	drawArea.setBackground(Color.RED);
	drawArea.repaint();
	taula1.setBackground(Color.RED);
	taula2.setBackground(Color.RED);
}

/**
 * Day scheme: the same components as Night in light gray (240,240,240), with that gray and black
 * passed to the canvas's colorChange.
 */
private void Day() {
	// Set frame colors to silver and black
	final Color colorDay = new Color(240,240,240);

	drawArea.colorChange(colorDay,Color.BLACK);
	drawArea.repaint();

	picturePanel.setBackground(colorDay);
	frame.setBackground(colorDay);
	panel.setBackground(colorDay);
	panel1.setBackground(colorDay);
	panel2.setBackground(colorDay);
	p1.setBackground(colorDay);
	p2.setBackground(colorDay);
	p3.setBackground(colorDay);
	p4.setBackground(colorDay);
	p5.setBackground(colorDay);
	p6.setBackground(colorDay);
	p7.setBackground(colorDay);
	drawArea.setBackground(colorDay);
	taula1.setBackground(colorDay);
	taula2.setBackground(colorDay);

}

 
    /** ---------------------------------------------------------------
     * 
     * 
     * 				PERFIL CONTROLS 
     * 
    --------------------------------------------------------------- */
    
	/* --------------------------------------------------------
	* metode createFormatter:
	* crea un MaskFormatter amb la mascara indicada
	*
	* @param s
	* @return formatter
	*----------------------------------------------------------*/
	 
	 protected MaskFormatter createFormatter(String s) {
		 // Builds a MaskFormatter from the mask; a mask that MaskFormatter cannot parse ends the
		 // program with status -1 after the message is printed.
		 MaskFormatter formatter = null;
	     try {
	         formatter = new MaskFormatter(s);
	     } catch (ParseException exc) {
	         System.err.println("formatter is bad: " + exc.getMessage());
	         System.exit(-1);
	     }
	     return formatter;
	 }
	
/**
 * Sets a label's minimum, preferred and maximum size to the same value so the layouts keep it at
 * that size, gives it 12-point Arial in black, makes it opaque, and adds a one-pixel black border
 * when bord is true.
 */
private void labelSet(JLabel lab, int dimx, int dimy, boolean bord){
    Border blackline1 = BorderFactory.createLineBorder(Color.black,1);
	lab.setMinimumSize(new Dimension(dimx,dimy));
	lab.setPreferredSize(new Dimension(dimx,dimy));
	lab.setMaximumSize(new Dimension(dimx,dimy));
	lab.setFont(new Font("Arial", Font.PLAIN , 12 ));
    lab.setForeground(Color.BLACK);
    lab.setOpaque(true);
    if(bord){
    	lab.setBorder(blackline1);
    }
}

/**
 * Common button look: raised bevel border, 14-point Arial, black on light gray, and a minimum and
 * maximum size fixed to the given dimensions.
 */
private void butSet(JButton but, int dimx, int dimy){
	Border bevelBorder=BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.WHITE,Color.LIGHT_GRAY,Color.DARK_GRAY,Color.DARK_GRAY);
    but.setVerticalTextPosition(AbstractButton.BOTTOM);
    but.setHorizontalTextPosition(AbstractButton.CENTER);
    but.setSize(dimx,dimy);
    but.setMinimumSize(new Dimension(dimx,dimy));
    but.setMaximumSize(new Dimension(dimx,dimy));
    but.setVisible(true);
    but.setAlignmentX(0.0f);
	but.setOpaque(true);
    but.setFont(new Font("Arial",Font.PLAIN,14));
	but.setBackground(Color.LIGHT_GRAY);
	but.setForeground(Color.BLACK);
	but.setBorder(bevelBorder);
	but.setEnabled(true);
}
    /** -----------------------------------------------------------------------------------------------------------------
     * 
     * Low level points functions
     * 
     * --------------------------------------------------------------- */
	
	/* --------------------------------------------------------
	 * calcRef
	 * calcula el valor de refraccio mitjancant la llatitud i la escala de la imatge
	 * 
	 * @param alt, pscaled
	 * @return refraccio
	 *----------------------------------------------------------
	*----------------------------------------------------------*/

	 
private double calcRef(double alt,double pscaled){
	// Refraction in arcseconds for a target at altitude alt in degrees; the pole stands at an
	// altitude equal to the latitude, which is why the latitude is passed here. Returns 0 unless
	// alt and pscaled are both positive; pscaled is only checked here, not used in the value.
	double refrac=0;
	if (alt>0 &   pscaled>0){	 
		// The result of this line is in arcminutes: 1.02 over the tangent of the altitude plus
		// 10.3/(alt+5.11), with the angle converted to radians. Example: alt 41 gives 41.223
		// degrees, a tangent of 0.876 and 1.164 arcminutes.
		refrac=1.02/Math.tan(Math.PI/180.0*(alt+10.3/(alt+5.11)));
		// Arcminutes to arcseconds, so 1.164 becomes about 69.9.
		refrac=refrac*60;
	}
	return refrac;
}

    private void exitForm(final java.awt.event.WindowEvent evt) {
        System.exit(0);
    }

    /**
     * Main entry of the class.
     */
    public static void main(final String[] args) {

        // The constructor builds and shows the window, and main does nothing else.
        new polaralign();
    }
}
