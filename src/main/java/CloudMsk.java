/*
 * A Swing window collects GeoTIFF paths. On Process it hands them to a Progress_Thread with cloud
 * code 125, shadow code 50 and option AWIFSNDVI, and the handler returns while that thread runs.
 * The same class holds the raster routines. createAWIFSCldMsk_RS1 reads a product in overlapping
 * 210-line strips and scores each pixel with spectral band tests. It then removes isolated
 * detections with block filters, grows cloud into 3×3 blocks, optionally finds shadow next to
 * cloud with focalMeanPercentageAWIFS, writes each strip's middle rows through TiffCreation and
 * finally tags the file with its projection. createCloudShadowByteData follows the same strip
 * pattern for a 0/1 mask, while fields hold the chosen files, the output codes and multi-image
 * extent state that flushdata resets before each run.
 */
import Utils.Utilities;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

public class CloudMsk extends javax.swing.JFrame {
   
    /**
     * The constructor sets this to an empty Vector. addNDVIFilesToVec takes its own Vector
     * argument with the same name, which hides this field inside that method.
     */
    Vector piVec;
    /**
     * Backs fileLst. Browse appends absolute paths, Delete and Delete All remove them, and Process
     * reads them in the order they are shown.
     */
    DefaultListModel model = new DefaultListModel();
    /**
     * Its getMinMax gives each product's extent from the scan-metre arrays in
     * setOutputExtremesIntersect_VHI.
     */
    Utilities u = new Utilities();
    /**
     * setOutputExtremesIntersect_VHI leaves this on the last element of its vector, and that
     * element's res sizes mvcWidth and mvcHeight. flushdata sets it back to null.
     */
    ProductInfo pi = null;
    /**
     * Bounds of the area common to all products, in their map units. ULX is the largest X minimum,
     * LRX the smallest X maximum, ULY the smallest Y maximum and LRY the largest Y minimum.
     */
    double outputULX = 0;
    double outputULY = 0;
    double outputLRX = 0;
    double outputLRY = 0;
    /**
     * Pixel size of the common area: its extent divided by pi.res and truncated to int. The value
     * is negative when the extents do not overlap.
     */
    int mvcWidth = 0;
    int mvcHeight = 0;
    /**
     * One pair per product in vector order, taken from u.getMinMax. Index 0 is used as the lower
     * bound and index 1 as the upper bound.
     */
    double imageXMinMax[][];
    double imageYMinMax[][];
    /**
     * File paths indexed like the product vector. addNDVIFilesToVec reads ndviFile or vAlbedoFile,
     * and setOutputExtremesIntersect_VHI fills outFile and aoiFile.
     */
    String ndviFile[];
    String cldmskFile[];
    String vAlbedoFile[];
    String vfFile[];
    String aoiFile[];
    String outFile[];
    byte day[];
    /**
     * No-data value read as this field by the nine-argument focalMeanPercentageAWIFS and by
     * focalMeanPercentageC2C. createAWIFSCldMsk_RS1 and createCloudShadowByteData take their own
     * parameter, which hides this field inside them.
     */
    float backgroundVal = 0;
    boolean cloudFlag = true;
    int monthJulianVal;
    float shadowValue = 0;
    /**
     * The Process handler passes this through as the lulc flag.
     */
    boolean lulc_ck = false;
    /**
     * Output codes for cloud and shadow pixels. They are widened to float when Process passes them
     * on, and they match the values the help text gives.
     */
    int cloudVal=125;
    int shadowVal=50;
    
    

    public CloudMsk() {
        
        // This must run before the model is attached, because initComponents is what creates
        // fileLst.
        initComponents();

        logo logoImage = new logo();
        Image icon = logoImage.generateLogo();

        setIconImage(icon);
        // From here on the list shows exactly what model holds, so every add or remove goes
        // through model.
        fileLst.setModel(model);
        piVec = new Vector();
    }

    
    /**
     * Creates every widget and wires each button to its handler through an anonymous listener. It
     * then lays the controls out with two GroupLayouts and ends with pack, so the frame takes the
     * preferred sizes of its parts.
     */
    private void initComponents() {

        union_inter_BG = new javax.swing.ButtonGroup();
        buttonGroup1 = new javax.swing.ButtonGroup();
        MAINPanel = new javax.swing.JPanel();
        closeBut = new javax.swing.JButton();
        enterLbl = new javax.swing.JLabel();
        delBut = new javax.swing.JButton();
        browseBut = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        fileLst = new javax.swing.JList();
        delAllBut = new javax.swing.JButton();
        cloudBitMask = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        progBar = new javax.swing.JProgressBar();
        fileLbl = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        helpDisclaimerButton = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();

        // Closing the window ends the JVM, the same as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Cloud and Shadow Mask of RS2 AWiFS and LISS-III");
        setResizable(false);

        MAINPanel.setBackground(new java.awt.Color(204, 204, 255));
        MAINPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 153, 153)), "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(255, 0, 51)));
        closeBut.setLabel("Close");
        closeBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButActionPerformed(evt);
            }
        });

        enterLbl.setFont(new java.awt.Font("Tahoma", 1, 12));
        enterLbl.setText("Enter File Names(*.tif) : (Note: Corresponding _META.txt or _BAND_META.txt should exist)");

        delBut.setActionCommand("Delete");
        delBut.setLabel("Delete");
        delBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delButActionPerformed(evt);
            }
        });

        browseBut.setLabel("Browse");
        browseBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButActionPerformed(evt);
            }
        });

        // The click handler is empty, so only the list's selection state matters to Delete.
        fileLst.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                fileLstMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(fileLst);

        delAllBut.setLabel("Delete All");
        delAllBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delAllButActionPerformed(evt);
            }
        });

        cloudBitMask.setText("Process");
        cloudBitMask.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cloudBitMaskActionPerformed(evt);
            }
        });

        jLabel3.setText("www.maker.example ");

        fileLbl.setText("File:  ");

        jLabel2.setText("portal.maker.example");

        helpDisclaimerButton.setText("Help & Disclaimer");
        helpDisclaimerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpDisclaimerButtonActionPerformed(evt);
            }
        });

        jLabel6.setForeground(new java.awt.Color(0, 0, 255));
        jLabel6.setText("This is Beta version for user evaluation and feedback ");

        // The horizontal group sets the column positions. The fixed gaps of 248, 169 and 30 pixels
        // place Process, the button row and the progress area, and the progress bar is held at 657
        // pixels wide.
        GroupLayout MAINPanelLayout = new GroupLayout(MAINPanel);
        MAINPanel.setLayout(MAINPanelLayout);
        MAINPanelLayout.setHorizontalGroup(
            MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, MAINPanelLayout.createSequentialGroup()
                .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, MAINPanelLayout.createSequentialGroup()
                        .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(MAINPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(enterLbl)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
                            .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addGroup(GroupLayout.Alignment.LEADING, MAINPanelLayout.createSequentialGroup()
                                    .addGap(248, 248, 248)
                                    .addComponent(cloudBitMask)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(closeBut)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel6))
                                .addGroup(GroupLayout.Alignment.LEADING, MAINPanelLayout.createSequentialGroup()
                                    .addGap(30, 30, 30)
                                    .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(fileLbl)
                                        .addGroup(MAINPanelLayout.createSequentialGroup()
                                            .addGap(25, 25, 25)
                                            .addComponent(progBar, GroupLayout.PREFERRED_SIZE, 657, GroupLayout.PREFERRED_SIZE))))))
                        .addGap(0, 10, Short.MAX_VALUE))
                    .addGroup(MAINPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jScrollPane1)
                            .addGroup(GroupLayout.Alignment.LEADING, MAINPanelLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel3))))
                    .addGroup(GroupLayout.Alignment.LEADING, MAINPanelLayout.createSequentialGroup()
                        .addGap(169, 169, 169)
                        .addComponent(browseBut, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(delBut, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(delAllBut, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(helpDisclaimerButton)))
                .addContainerGap())
        );
        // Vertical order: prompt label, the 162-pixel file list, the four buttons on one baseline,
        // fileLbl, progBar, then Process and Close with the beta note and the two link labels in
        // the bottom-right corner.
        MAINPanelLayout.setVerticalGroup(
            MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(MAINPanelLayout.createSequentialGroup()
                .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(MAINPanelLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                    .addGroup(MAINPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(enterLbl)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(browseBut)
                    .addComponent(delBut)
                    .addComponent(delAllBut)
                    .addComponent(helpDisclaimerButton))
                .addGap(16, 16, 16)
                .addComponent(fileLbl)
                .addGap(4, 4, 4)
                .addComponent(progBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(MAINPanelLayout.createSequentialGroup()
                        .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(cloudBitMask)
                            .addComponent(closeBut))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, MAINPanelLayout.createSequentialGroup()
                        .addGap(0, 16, Short.MAX_VALUE)
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(MAINPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))))
                .addContainerGap())
        );

        cloudBitMask.getAccessibleContext().setAccessibleName("cloudBitMask");

        // The content pane holds only MAINPanel, stretched to the full width and kept at its
        // preferred height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(MAINPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(MAINPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // pack sizes the frame to the layout's preferred size. With setResizable(false) that size
        // then stays fixed.
        pack();
    }

    private void fileLstMouseClicked(java.awt.event.MouseEvent evt) {
    }

    /**
     * Lets the user pick several TIFFs at once and appends each absolute path to model. Nothing
     * checks for duplicates, so a file picked twice is listed twice and passed twice to Process.
     */
    private void browseButActionPerformed(java.awt.event.ActionEvent evt) {
    // Any earlier run's progress is cleared because the list is about to change.
    cleanProgressBar();
    JFileChooser chooser = new JFileChooser();
    // A temporary frame serves as the dialog's parent and is disposed once the modal dialog
    // returns.
    JFrame frame = new JFrame();
    FileNameExtensionFilter filter = new FileNameExtensionFilter("TIFF Images", "tif", "*.tif");
    chooser.setFileFilter(filter);
    chooser.setMultiSelectionEnabled(true);
    // The dialog's return value is not checked; getSelectedFiles alone decides what is added.
    chooser.showOpenDialog(frame);
    frame.dispose();

    File[] file = chooser.getSelectedFiles();
    if(file == null)
       return;

    for(int i=0;i< file.length;i++){
        if(file[i] != null || (!(file[i].toString()).equals(""))){
            model.addElement(file[i].getAbsolutePath());
        }
    }

    }

    /**
     * Removes the single selected entry. With nothing selected, getSelectedIndex is -1 and a
     * prompt is shown instead.
     */
    private void delButActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println("fileLst selected Index="+fileLst.getSelectedIndex());
        cleanProgressBar();
        if (fileLst.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, "Select the file to Delete");
        }else {
            model.removeElementAt(fileLst.getSelectedIndex());
            // The selection is cleared after the removal, so the next Delete needs a fresh pick.
            fileLst.setSelectedIndex(-1);
        }
    }

    /**
     * Empties the list after resetting the progress display, as the other list edits do.
     */
    private void delAllButActionPerformed(java.awt.event.ActionEvent evt) {
        cleanProgressBar();
        model.removeAllElements();
    }
    /**
     * Resets the current product and the common-extent state so a new run starts from zero values.
     * The per-product file name arrays are left unchanged.
     */
    private void flushdata(){
        pi = null;
        outputULX = 0;
        outputULY = 0;
        outputLRX = 0;
        outputLRY = 0;
        mvcWidth = 0;
        mvcHeight = 0;
        imageXMinMax = null;
        imageYMinMax = null;
    }
    private void closeButActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }
    
    
    /**
     * Returns the status label and progress bar to their idle state. Each list-editing handler
     * calls it so an edited list does not show progress from an earlier run.
     */
    private void cleanProgressBar() {
        fileLbl.setText("File :");
        progBar.setValue(progBar.getMinimum());
    }

    /**
     * Copies the list entries into an array in display order and starts processing with the field
     * codes cloudVal and shadowVal. An empty list still starts a run, with an empty array.
     */
    private void cloudBitMaskActionPerformed(java.awt.event.ActionEvent evt) {
        
        String[] filenames = new String[model.size()];
        for (int i=0; i<filenames.length; i++) {
            filenames[i] = model.getElementAt(i).toString();
            System.out.println("filenames ="+filenames[i]);
        }

        // This button always passes true here, unchanged, to Progress_Thread.
        boolean dnRadSelected = true;
        bitMask_process(filenames, cloudVal, shadowVal, "AWIFSNDVI", lulc_ck, dnRadSelected);
    }

    /**
     * Builds a read-only, word-wrapped text area inside a scroll pane and shows it in a modal
     * information dialog.
     */
    private void helpDisclaimerButtonActionPerformed(java.awt.event.ActionEvent evt) {
        JPanel helpPanel = new JPanel();
        helpPanel.setSize(512,512);
        helpPanel.setBounds(0, 0, 512, 512);
        JTextArea textArea=new JTextArea();
        textArea.setEditable(false);
        textArea.setColumns( 50);
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );
        JScrollPane areaScrollPane = new JScrollPane(textArea);
        areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Under FlowLayout the panel's size comes from this 500×200 preferred size; the earlier
        // setSize and setBounds calls do not decide it.
        areaScrollPane.setPreferredSize(new Dimension(500, 200));
        helpPanel.setLayout(new FlowLayout());
        helpPanel.add(areaScrollPane);

        String  message =
              "Help\n"  
            + "This utility is to generate cloud mask bitmap file for given IRS-RS2 AWiFS and LISS-III. \n"
            + "Cloud Value is 125 and Shadow value is 50\n"
            + "Hardware and software requirements\n"
            + "Computer System with minimum 4 GB RAM and preinstalled Java Runtime Environment (JRE) Build 1.7 or higher. \n"
            + "\nUpdate Environment Variable Settings\n"
            + "Add Java installation directory at the end of \"path\" variable inside Environment Variable Settings of your system.\n"
            + "\nInvoking CloudMask Program\n"
            + "Double click the CloudMsk.jar file in windows system\n (Or) "
            + "\nType the following command in the command / terminal window of your operating system.\n"
                + "cldMsk.bat \n\t\n(Give full path of java command & full path of CloudMsk.jar in cldMsk.bat file incase if above command doesn't work)\n"
            + "\nIf your system is having more memory try allocating more memory to JVM using -Xmx option in cldMsk.bat file (Example: To allocate 4GB of memory:  -Xmx4096m )\n"
            + "\nDownload JRE\n"
            + "Java SE can be downloaded and installed from Oracle website (www.oracle.com).\n"
           
            + "\nInput Requirement:\n"
            + "Input files should be in Geotiff format. \n"
            + "\nDisclaimer\n"
            + " This software product is provided by ExampleOrg \"as is\" and conveys no license or title under any patent, copyright, or mask work right to the product. ExampleOrg reserves the right to make changes in the software without notification. ExampleOrg also make no representation or warranty that such application will be suitable for the specified use without further testing or modification. There are inherent dangers in the use of any software, and you are solely responsible for determining whether this software product is compatible with your computer and other software installed on your computer. You are also solely responsible for the protection of your system and backup of your data, and ExampleOrg will not be liable for any damages you may suffer in connection with using, modifying, or distributing this software.\n"
           
            + "\n"
            + "\nAbout\n" 
            + "This software utility is developed for user to generate cloud mask for given IRS-RS2 AWiFS and LISS-III data products. Following are the relevant information regarding this:\n"       
            + "\n"
            + "1. It is written in JAVA and does not require any additional library.\n"
            + "2. This is a Beta version and for user evaluation and feedback.\n"
            + "3. Software uses Geotiff format.";

        textArea.setText( message );
        // Moves the caret to the start so the scroll pane opens at the top of the text instead of
        // following the caret to its end.
        textArea.setCaretPosition(0);
        // With a null parent the dialog is centred on the screen rather than over this window.
        JOptionPane.showMessageDialog( null, helpPanel, "Help & Disclaimer", JOptionPane.INFORMATION_MESSAGE);
    }

     /**
      * Writes a one-band output the size of the product. With ndvi false it is a byte file holding
      * backgroundVal, cloudVal or shadowVal and 0 elsewhere; with ndvi true it is a float NDVI
      * image with those codes written over cloud and shadow pixels. Cloud and shadow only appear
      * when cloudMask is true. A null pi writes nothing.
      */
     public void createAWIFSCldMsk_RS1(ProductInfo pi, String ndviFile, float cloudVal, float shadowVal, float backgroundVal, boolean cloudMask, boolean ndvi){
        if (pi!=null){
            // 3 serves twice: it sets the strip height 70 × 3 = 210 lines and the block size used
            // to grow cloud.
            int matrix=3;
            TiffCreation tC = new TiffCreation();
            // The last argument is 0 for the byte mask and 4 for the float NDVI output, matching
            // the byte or float array later passed to writeData.
            if (!ndvi)
             tC.initTiff(ndviFile, pi.pixs, pi.scans, 1, 0);
           else
             tC.initTiff(ndviFile, pi.pixs, pi.scans, 1, 4);
            
            float data_f[][][] = null;
            byte data_final[][][] = null;
            float data_final_f[][][] = null;
            byte data_b[][][] = null;
            byte data_bc[][][] = null;
            // A 210-line strip with a 51-line window steps by 210 − 51 + 1 = 160 lines. Strips
            // therefore overlap by 50, and their written middles, rows i+25 to i+184, follow each
            // other with no gap.
            int noOfLines = 70*matrix;
            int matrixWindow = 51;
            // Example with 1000 scans: strips start at 0, 160, …, 640, then at 800 with only 200
            // lines, writing rows 825–974. The first 25 and last 25 rows are never written by this
            // loop.
            for (int i = 0; i < pi.scans; i = i+noOfLines-matrixWindow+1) {
                // The final strip is cut to the lines that remain. noOfLines keeps that shorter
                // value for the one further check that ends the loop.
                if ((i+noOfLines) > pi.scans)
                    noOfLines = pi.scans-i;
                // 51 lines or fewer leave no middle row to write. After a shortened strip the next
                // start is scans − 50, which leaves exactly 50 lines, so the loop ends here.
                if (noOfLines <= matrixWindow)
                    break;
                // data_b holds per-pixel codes and data_bc the grown cloud mask, both over the
                // whole strip including its margins. The data_final arrays cover only the 160
                // middle rows.
                data_b = new byte[1][noOfLines][pi.pixs];
                data_bc = new byte[1][noOfLines][pi.pixs];
                if (!ndvi)
                    data_final = new byte[1][noOfLines - matrixWindow + 1][pi.pixs];
                else
                    data_final_f = new float[1][noOfLines - matrixWindow + 1][pi.pixs]; 
                
                // Values come back as floats indexed [band][line][pixel] for lines i to
                // i+noOfLines−1. The tests below compare bands 0 to 3 with fractions such as 0.08
                // and 0.39.
                data_f = pi.tf.getFullResFloatValues(pi.pixs, noOfLines, 0, i, pi.imgFile, 0, (int)pi.maxgray);
                // Seeds the middle rows, shifted up by 25 so strip row 25 lands at output row 0.
                // Background pixels keep backgroundVal and the rest start at 0 (byte) or at their
                // NDVI value (float); the mask pass may overwrite them.
                if (!ndvi) {
                    for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                        for (int l = 0; l < pi.pixs; l++) {
                            if (data_f[0][k][l] == backgroundVal)
                                data_final[0][k - matrixWindow / 2][l] = (byte)backgroundVal;
                            else
                                data_final[0][k - matrixWindow / 2][l] = 0;
                        }
                    }
                }else{
                    for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                        for (int l = 0; l < pi.pixs; l++) {
                            if (data_f[0][k][l] == backgroundVal)
                                data_final_f[0][k - matrixWindow / 2][l] = backgroundVal;
                            else {
                                // NDVI here is (b2 − b1)/(b2 + b1), set to 0 when the sum is 0 to
                                // avoid a 0/0 NaN. Example: b2 0.4 and b1 0.1 give 0.3/0.5 = 0.6.
                                if (data_f[2][k][l] + data_f[1][k][l] != 0) 
                                    data_final_f[0][k - matrixWindow / 2][l] = (data_f[2][k][l] - data_f[1][k][l] ) / (data_f[2][k][l] + data_f[1][k][l] );
                                else
                                    data_final_f[0][k - matrixWindow / 2][l] = 0;
                            }
                        }
                    }
                } 
                if (cloudMask) {
                    // Every strip row is classified, margins included, because the block filters
                    // and the 51-pixel shadow window read codes up to 25 lines past the written
                    // middle.
                    for (int k = 0; k < noOfLines; k++) {
                        for (int l = 0; l < pi.pixs; l++) {
                            // Three normalised differences: snowVal from bands 0 and 3, ndviVal
                            // from bands 2 and 1, snowVal2 from bands 2 and 3. None is guarded
                            // against a zero sum, and a 0/0 gives NaN, for which every comparison
                            // below is false.
                            float snowVal = (data_f[0][k][l] - data_f[3][k][l]) / (data_f[0][k][l] + data_f[3][k][l]);
                            float ndviVal = (data_f[2][k][l] - data_f[1][k][l] ) / (data_f[2][k][l] + data_f[1][k][l] );
                            float snowVal2 = (data_f[2][k][l] - data_f[3][k][l]) / (data_f[2][k][l] + data_f[3][k][l]);
                            boolean snowFlag = false;
                            boolean snowORMoistFlag = false;
                            boolean cloudFlag = false;
                            boolean snowFine = false;
                            byte bit = 0x01;
                            // each failed spectral test sets one bit of the pixel code
                            data_b[0][k][l] = 0;
                            if (!(data_f[1][k][l] < 0.08))
                                data_b[0][k][l] |= (bit << 0);
                            // Above a snowVal2 of 0.2 the pixel is split into snow, which is
                            // cleared later, or snow-or-moist, which is forced to 255; below it,
                            // it is neither and bit 1 is set. Example: snowVal2 0.5 with a band
                            // sum of 2.2 takes the ≥ 0.45 branch and is snow-or-moist.
                            if (snowVal2 > 0.2) {
                                float sum = data_f[0][k][l] + data_f[1][k][l] + data_f[2][k][l] + data_f[3][k][l];
                                float nirswir = (data_f[2][k][l] / data_f[3][k][l]);
                                if (snowVal2 >= 0.58)
                                    snowFlag = true;
                                else {
                                    if (snowVal2 >= 0.45 && sum >= 2) {
                                        snowORMoistFlag = true;
                                        data_b[0][k][l] |= (bit << 1);
                                    }else {
                                        // Below a band sum of 2, the pixel is snow when band 1
                                        // exceeds band 0 or the b2/b3 ratio is under 3.
                                        if (sum < 2 && (data_f[1][k][l] > data_f[0][k][l] || nirswir < 3))
                                            snowFlag = true;
                                        else {
                                            // Otherwise the gap nirswir − sum decides: above 1.6
                                            // means snow, 1.6 or less means snow-or-moist.
                                            // Example: nirswir 4 and sum 2.1 give 1.9, so snow.
                                            if (nirswir - sum > 1.6)
                                                snowFlag = true;
                                            else {
                                                if ((nirswir - sum) <= 1.6) {
                                                    snowORMoistFlag = true;
                                                    data_b[0][k][l] |= (bit << 1);
                                                }else
                                                    snowFlag = true;
                                            } 
                                        }
                                    }
                                }
                            } else {
                                snowFlag = false;
                                data_b[0][k][l] |= (bit << 1);
                            }
                            // Bits 2 to 6 record failed tests on b2 − b1, b0, b2/b1, b2/b0 and
                            // b2/b3. A pixel that fails all seven tests has code 0x7f = 127.
                            if (!((data_f[2][k][l] - data_f[1][k][l]) > 0.08))
                                data_b[0][k][l] |= (bit << 2);
                            if(!(data_f[0][k][l] < 0.34))
                                data_b[0][k][l] |= (bit << 3);
                            if(!((data_f[2][k][l]/data_f[1][k][l]) > 2))
                                data_b[0][k][l] |= (bit << 4);
                            if(!((data_f[2][k][l]/data_f[0][k][l]) > 1))
                                data_b[0][k][l] |= (bit << 5);
                            if(!((data_f[2][k][l]/data_f[3][k][l]) > 1.5))
                                data_b[0][k][l] |= (bit << 6);
                            // The bit code is only an intermediate. Snow clears the pixel and
                            // snow-or-moist becomes 255 (byte −1). ndviVal or snowVal above 0.55
                            // clears it, and bands 0–2 all above 0.39 make it cloud (0x7f).
                            // Otherwise only codes 0x7f, 0x4f, 0x6f, and 0x5f when band 1 < band
                            // 0, stay cloud. After this step each code is 0, 0x7f or −1.
                            if (snowFlag)
                                data_b[0][k][l] = 0;
                            else {
                                if (snowORMoistFlag)
                                    data_b[0][k][l] = (byte)255;
                                else {
                                    if((ndviVal > 0.55))
                                        data_b[0][k][l] = 0; 
                                    else if ( snowVal > 0.55)
                                        data_b[0][k][l] = 0; 
                                    else {
                                        if (data_f[0][k][l] > 0.39 && data_f[1][k][l] > 0.39 && data_f[2][k][l] > 0.39 )
                                            data_b[0][k][l] = 0x7f; 
                                        else if (data_b[0][k][l] == 0x7f || data_b[0][k][l] == 0x4f || data_b[0][k][l] == 0x6f)  //127, 79, 111
                                            data_b[0][k][l] = 0x7f; 
                                        else if (data_b[0][k][l] == 0x5F) { //95 
                                            double redGreenDiff = data_f[1][k][l] - data_f[0][k][l];
                                            if (redGreenDiff < 0)
                                                data_b[0][k][l] = 0x7f;
                                            else
                                                data_b[0][k][l] = 0;
                                        } else
                                            data_b[0][k][l] = 0;
                                    }
                                }
                            }
                        }
                    }
                    // Non-overlapping 5×5 blocks start at the strip's top-left corner, and rows or
                    // columns short of a full block are skipped. A block is cleared when it holds
                    // exactly one snow-or-moist or exactly one cloud pixel, or when its centre is
                    // marked and either count is 2 or 3. Example: 4 cloud pixels with no snow
                    // survive, but 10 cloud plus 1 snow are all cleared.
                    int snowcnt = 0,cloudcnt = 0;
                    int snowMatrix = 5;
                    int midMatrix = snowMatrix/2;
                    for (int k = 0; k < noOfLines - snowMatrix+1; k+=snowMatrix) {
                        for (int l = 0; l < pi.pixs-snowMatrix+1; l+=snowMatrix) {
                            snowcnt = 0;
                            cloudcnt=0;
                            for (int a = 0; a < snowMatrix; a++) {
                                for (int b = 0; b < snowMatrix; b++) {
                                    if (data_b[0][k+a][l+b] == (byte)255)
                                        snowcnt++;
                                    else if (data_b[0][k+a][l+b] == 0x7f)
                                        cloudcnt++;
                                }
                            }
                            if (((data_b[0][k+midMatrix][l+midMatrix] == (byte)255) || (data_b[0][k+midMatrix][l+midMatrix] == 0x7f)) && (snowcnt == 3 || cloudcnt == 3 || snowcnt == 2 || cloudcnt == 2)) {
                                for (int a = 0; a < snowMatrix; a++) {
                                    for (int b = 0; b < snowMatrix; b++) {
                                        data_b[0][k+a][l+b] = 0;
                                    }
                                }
                            }
                            if (snowcnt == 1 || cloudcnt == 1) {
                                for (int a = 0; a < snowMatrix; a++) {
                                    for (int b = 0; b < snowMatrix; b++) {
                                        data_b[0][k+a][l+b] = 0;
                                    }
                                }
                            }
                        }
                    }
                    // clear small patches whose whole border is empty
                    snowMatrix = 6;
                    // The 6×6 window slides one pixel at a time. If its 20 border cells are all 0
                    // and at most 10 of its 16 inner cells are marked, the whole window is zeroed.
                    // A full isolated 4×4 blob survives, and since start positions end at
                    // noOfLines − 7, the strip's last row and column are never inside a window.
                    for (int k = 0; k < noOfLines - snowMatrix; k++) {
                        for (int l = 0; l < pi.pixs-snowMatrix; l++) {
                            snowcnt = 0;
                            boolean found = false;
                            for (int a = 0; a < snowMatrix; a++) {
                                for (int b = 0; b < snowMatrix; b++) {
                                    if ((a == 0) || (b == 0) || (a == snowMatrix-1) || (b == snowMatrix-1)) {
                                        if (data_b[0][k+a][l+b] != 0)
                                            found = true;
                                    } else if (data_b[0][k+a][l+b] == (byte)255 || data_b[0][k+a][l+b] == 0x7f)
                                        snowcnt++;
                                }
                            }         
                            if (!found && snowcnt <= 10) {
                                for (int a = 0; a < snowMatrix; a++) {
                                    for (int b = 0; b < snowMatrix; b++) {
                                        data_b[0][k+a][l+b] = 0;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Each 3×3 block aligned to multiples of 3 that has any marked pixel becomes
                    // fully 0x7f in data_bc, so snow-or-moist pixels also come out as cloud.
                    // Example: one mark at row 4, column 7 fills rows 3–5, columns 6–8. The break
                    // leaves only the inner loop, but found is already true.
                    boolean found = false;
                    for (int k = 0; k < noOfLines - matrix+1; k+=matrix) {
                        for (int l = 0; l < pi.pixs-matrix+1; l+=matrix) {
                            found = false;
                            for (int a = 0; a < matrix; a++) {
                                for (int b = 0; b < matrix; b++) {
                                    if ((data_b[0][k+a][l+b] == 0x7f) || (data_b[0][k+a][l+b] == (byte)255)) {
                                        found = true;
                                        break;
                                        
                                    }
                                }
                            }
                            if (found)    
                                for (int a = 0; a < matrix; a++) {
                                    for (int b = 0; b < matrix; b++) {
                                        data_bc[0][k+a][l+b] = 0x7f;
                                    }
                                }
                        }
                    }
                    // Placeholder array; it is read only behind shadowVal != 0, and by then it has
                    // been replaced with the full-strip result.
                    byte shadow[][] = new byte[0][0];
                    if (shadowVal != 0)
                        shadow = focalMeanPercentageAWIFS(data_f,data_bc[0], pi.pixs, noOfLines, pi.bands,matrixWindow, i);
                     // For each written pixel: background wins, then cloud, then shadow. Pixels
                     // matching none keep the 0 or NDVI value seeded earlier.
                     if (!ndvi) {
                        for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                            for (int l = 0; l < pi.pixs; l++) {
                                 if (data_f[0][k][l] == backgroundVal)
                                    data_final[0][k - matrixWindow / 2][l] = (byte)backgroundVal;
                                else if (data_bc[0][k][l] == 0x7f)
                                    data_final[0][k - matrixWindow / 2][l] = (byte)cloudVal;
                                else if (shadowVal != 0) {
                                    if (shadow[k][l] == 1)
                                        data_final[0][k - matrixWindow / 2][l] = (byte)shadowVal;
                                    else if (shadow[k][l] == 2)
                                        data_final[0][k - matrixWindow / 2][l] =(byte)shadowVal;
                                }
                            }
                        }
                    }else {
                        for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                            for (int l = 0; l < pi.pixs; l++) {
                                // Codes replace NDVI values in the float output. cloudVal and
                                // backgroundVal pass through a byte cast first, so values above
                                // 127 become negative, while shadowVal is written as a plain
                                // float.
                                if (data_f[0][k][l] == backgroundVal)
                                    data_final_f[0][k - matrixWindow / 2][l] = (byte)backgroundVal;
                                else if (data_bc[0][k][l] == 0x7f)
                                    data_final_f[0][k - matrixWindow / 2][l] = (byte)cloudVal;
                                else if (shadowVal != 0) {
                                   if (shadow[k][l] == 1)
                                        data_final_f[0][k - matrixWindow / 2][l] = shadowVal;
                                }
                            }
                        }
                    }
                }
                System.out.println("i="+i+" "+pi.scans);
                // Only the 160 middle rows (fewer on the last strip) go out, starting at image row
                // i+25.
                if (!ndvi)
                tC.writeData(data_final, i+matrixWindow/2, noOfLines-matrixWindow+1, 0, pi.pixs, 0);
                else
                  tC.writeData(data_final_f, i+matrixWindow/2, noOfLines-matrixWindow+1, 0, pi.pixs, 0);  
            }
            // When resy is 0, the Y resolution falls back to res.
            double resy = pi.res;
            if (pi.resy != 0)
               resy = pi.resy;
            // Georeferencing is added after all strips are written, and the projection string
            // picks the call. Anything containing Geo takes the first branch even if it also
            // contains UTM; UTM adds the zone and the first character of hSphere; the rest pass
            // the full parameter set.
            if (pi.projection.contains("Geo"))
                tC.createTiff_Geog(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
            else if (pi.projection.contains("UTM")) {
                // An empty hSphere makes temp[0] throw ArrayIndexOutOfBoundsException.
                char temp[] = pi.hSphere.toCharArray();
                tC.createTiff(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone, temp[0]);
            }
            else
               tC.createTiff(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar,pi.falseEast, pi.falseNorth);

        }
   
    }
    
    /**
     * ndviFile and cloudMask are not used. The thread always gets cloudMask and ndvi set to true,
     * with the product's own file as its file list.
     */
    public void createAWIFSNDVI(ProductInfo pi, String ndviFile, float cloudVal, float shadowVal,  boolean cloudMask, boolean lulc, boolean dnRadSelected){
        // Runs on a new thread for this one product and returns as soon as the thread starts.
        // Unlike bitMask_process, it sets pi on the thread ahead of time and does not call
        // flushdata.
        Progress_Thread progThread = new Progress_Thread(this, new String[] {pi.imgFile},"AWIFS", dnRadSelected);
        progThread.pi = pi;
        progThread.cloudVal = cloudVal;
        progThread.shadowVal = shadowVal;
        progThread.cloudMask = true;
        progThread.ndvi = true;
        progThread.lulc = lulc;
        progThread.start();
        
    }
    
    /**
     * Float NDVI form of createAWIFSCldMsk_RS1: same strips and filters, with cloud and shadow
     * codes written over NDVI when cloudMask is true.
     */
    public void createAWIFSNDVI_RS1(ProductInfo pi, String ndviFile, float cloudVal, float shadowVal, float backgroundVal, boolean cloudMask){
        createAWIFSCldMsk_RS1(pi, ndviFile, cloudVal, shadowVal, backgroundVal, cloudMask, true);
    }
    
    /**
     * Strips, bit tests and filters match createAWIFSCldMsk_RS1, with three differences.
     * Snow-or-moist pixels are not forced to 255 and go through the NDVI and code checks like any
     * other pixel. A shadow code of 2 writes the literal 50. In byte mode the file receives data_b
     * instead of data_final. After georeferencing it prints three codes in binary.
     */
    public void createAWIFSCldMsk_RS111(ProductInfo pi, String ndviFile, float cloudVal, float shadowVal, float backgroundVal, boolean cloudMask, boolean ndvi){
        if (pi!=null){
            int matrix=3;
            TiffCreation tC = new TiffCreation();
            if (!ndvi)
             tC.initTiff(ndviFile, pi.pixs, pi.scans, 1, 0);
           else
             tC.initTiff(ndviFile, pi.pixs, pi.scans, 1, 4);
            
            float data_f[][][] = null;
            byte data_final[][][] = null;
            float data_final_f[][][] = null;
            byte data_b[][][] = null;
            byte data_bc[][][] = null;
            int noOfLines = 70*matrix;
            int matrixWindow = 51;
            for (int i = 0; i < pi.scans; i = i+noOfLines-matrixWindow+1) {
                if ((i+noOfLines) > pi.scans)
                    noOfLines = pi.scans-i;
                if (noOfLines <= matrixWindow)
                    break;
                data_b = new byte[1][noOfLines][pi.pixs];
                data_bc = new byte[1][noOfLines][pi.pixs];
                if (!ndvi)
                    data_final = new byte[1][noOfLines - matrixWindow + 1][pi.pixs];
                else
                    data_final_f = new float[1][noOfLines - matrixWindow + 1][pi.pixs]; 
                
                data_f = pi.tf.getFullResFloatValues(pi.pixs, noOfLines, 0, i, pi.imgFile, 0, (int)pi.maxgray);
                if (!ndvi) {
                    for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                        for (int l = 0; l < pi.pixs; l++) {
                            if (data_f[0][k][l] == backgroundVal)
                                data_final[0][k - matrixWindow / 2][l] = (byte)backgroundVal;
                            else
                                data_final[0][k - matrixWindow / 2][l] = 0;
                        }
                    }
                }else{
                    for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                        for (int l = 0; l < pi.pixs; l++) {
                            if (data_f[0][k][l] == backgroundVal)
                                data_final_f[0][k - matrixWindow / 2][l] = backgroundVal;
                            else {
                                if (data_f[2][k][l] + data_f[1][k][l] != 0) 
                                    data_final_f[0][k - matrixWindow / 2][l] = (data_f[2][k][l] - data_f[1][k][l] ) / (data_f[2][k][l] + data_f[1][k][l] );
                                else
                                    data_final_f[0][k - matrixWindow / 2][l] = 0;
                            }
                        }
                    }
                } 
                if (cloudMask) {
                    for (int k = 0; k < noOfLines; k++) {
                        for (int l = 0; l < pi.pixs; l++) {
                            float snowVal = (data_f[0][k][l] - data_f[3][k][l]) / (data_f[0][k][l] + data_f[3][k][l]);
                            float ndviVal = (data_f[2][k][l] - data_f[1][k][l] ) / (data_f[2][k][l] + data_f[1][k][l] );
                            float snowVal2 = (data_f[2][k][l] - data_f[3][k][l]) / (data_f[2][k][l] + data_f[3][k][l]);
                            boolean snowFlag = false;
                            boolean snowORMoistFlag = false;
                            boolean cloudFlag = false;
                            boolean snowFine = false;
                            byte bit = 0x01;
                            // each failed spectral test sets one bit of the pixel code
                            data_b[0][k][l] = 0;
                            if (!(data_f[1][k][l] < 0.08))
                                data_b[0][k][l] |= (bit << 0);
                            if (snowVal2 > 0.2) {
                                float sum = data_f[0][k][l] + data_f[1][k][l] + data_f[2][k][l] + data_f[3][k][l];
                                float nirswir = (data_f[2][k][l] / data_f[3][k][l]);
                                if (snowVal2 >= 0.58)
                                    snowFlag = true;
                                else {
                                    if (snowVal2 >= 0.45 && sum >= 2) {
                                        snowORMoistFlag = true;
                                        data_b[0][k][l] |= (bit << 1);
                                    }else {
                                        if (sum < 2 && (data_f[1][k][l] > data_f[0][k][l] || nirswir < 3))
                                            snowFlag = true;
                                        else {
                                            if (nirswir - sum > 1.6)
                                                snowFlag = true;
                                            else {
                                                if ((nirswir - sum) <= 1.6) {
                                                    snowORMoistFlag = true;
                                                    data_b[0][k][l] |= (bit << 1);
                                                }else
                                                    snowFlag = true;
                                            } 
                                        }
                                    }
                                }
                            } else {
                                snowFlag = false;
                                data_b[0][k][l] |= (bit << 1);
                            }
                            if (!((data_f[2][k][l] - data_f[1][k][l]) > 0.08))
                                data_b[0][k][l] |= (bit << 2);
                            if(!(data_f[0][k][l] < 0.34))
                                data_b[0][k][l] |= (bit << 3);
                            if(!((data_f[2][k][l]/data_f[1][k][l]) > 2))
                                data_b[0][k][l] |= (bit << 4);
                            if(!((data_f[2][k][l]/data_f[0][k][l]) > 1))
                                data_b[0][k][l] |= (bit << 5);
                            if(!((data_f[2][k][l]/data_f[3][k][l]) > 1.5))
                                data_b[0][k][l] |= (bit << 6);
                            // Without the forced 255, every code here ends as 0 or 0x7f, so the
                            // 5×5 filter's snow count is always 0.
                            if (snowFlag)
                                data_b[0][k][l] = 0;
                            else {
                                if((ndviVal > 0.55))
                                    data_b[0][k][l] = 0; 
                                else if (snowVal > 0.55)
                                    data_b[0][k][l] = 0; 
                                else {
                                    if (data_f[0][k][l] > 0.39 && data_f[1][k][l] > 0.39 && data_f[2][k][l] > 0.39 )
                                        data_b[0][k][l] = 0x7f; 
                                    else if (data_b[0][k][l] == 0x7f || data_b[0][k][l] == 0x4f || data_b[0][k][l] == 0x6f)  //127, 79, 111
                                        data_b[0][k][l] = 0x7f; 
                                    else if (data_b[0][k][l] == 0x5F) { //95 
                                        double nirSwirDiff = data_f[2][k][l] - data_f[3][k][l];
                                        double nirRedDiff = data_f[2][k][l] - data_f[1][k][l];
                                        double redGreenDiff = data_f[1][k][l] - data_f[0][k][l];
                                        if (redGreenDiff < 0)
                                            data_b[0][k][l] = 0x7f;
                                        else
                                            data_b[0][k][l] = 0;
                                    } else
                                        data_b[0][k][l] = 0;
                                }
                            }
                        }
                    }
                    int snowcnt = 0,cloudcnt = 0;
                    int snowMatrix = 5;
                    int midMatrix = snowMatrix/2;
                    for (int k = 0; k < noOfLines - snowMatrix+1; k+=snowMatrix) {
                        for (int l = 0; l < pi.pixs-snowMatrix+1; l+=snowMatrix) {
                            snowcnt = 0;
                            cloudcnt=0;
                            for (int a = 0; a < snowMatrix; a++) {
                                for (int b = 0; b < snowMatrix; b++) {
                                    if (data_b[0][k+a][l+b] == (byte)255)
                                        snowcnt++;
                                    else if (data_b[0][k+a][l+b] == 0x7f)
                                        cloudcnt++;
                                }
                            }
                            if (((data_b[0][k+midMatrix][l+midMatrix] == (byte)255) || (data_b[0][k+midMatrix][l+midMatrix] == 0x7f)) && (snowcnt == 3 || cloudcnt == 3 || snowcnt == 2 || cloudcnt == 2)) {
                                for (int a = 0; a < snowMatrix; a++) {
                                    for (int b = 0; b < snowMatrix; b++) {
                                        data_b[0][k+a][l+b] = 0;
                                    }
                                }
                            }
                            if (snowcnt == 1 || cloudcnt == 1) {
                                for (int a = 0; a < snowMatrix; a++) {
                                    for (int b = 0; b < snowMatrix; b++) {
                                        data_b[0][k+a][l+b] = 0;
                                    }
                                }
                            }
                        }
                    }
                    // clear small patches whose whole border is empty
                    snowMatrix = 6;
                    for (int k = 0; k < noOfLines - snowMatrix; k++) {
                        for (int l = 0; l < pi.pixs-snowMatrix; l++) {
                            snowcnt = 0;
                            boolean found = false;
                            for (int a = 0; a < snowMatrix; a++) {
                                for (int b = 0; b < snowMatrix; b++) {
                                    if ((a == 0) || (b == 0) || (a == snowMatrix-1) || (b == snowMatrix-1)) {
                                        if (data_b[0][k+a][l+b] != 0)
                                            found = true;
                                    } else if (data_b[0][k+a][l+b] == (byte)255 || data_b[0][k+a][l+b] == 0x7f)
                                        snowcnt++;
                                }
                            }         
                            if (!found && snowcnt <= 10) {
                                for (int a = 0; a < snowMatrix; a++) {
                                    for (int b = 0; b < snowMatrix; b++) {
                                        data_b[0][k+a][l+b] = 0;
                                    }
                                }
                            }
                        }
                    }
                    
                    boolean found = false;
                    for (int k = 0; k < noOfLines - matrix+1; k+=matrix) {
                        for (int l = 0; l < pi.pixs-matrix+1; l+=matrix) {
                            found = false;
                            for (int a = 0; a < matrix; a++) {
                                for (int b = 0; b < matrix; b++) {
                                    if ((data_b[0][k+a][l+b] == 0x7f) || (data_b[0][k+a][l+b] == (byte)255)) {
                                        found = true;
                                        break;
                                        
                                    }
                                }
                            }
                            if (found)    
                                for (int a = 0; a < matrix; a++) {
                                    for (int b = 0; b < matrix; b++) {
                                        data_bc[0][k+a][l+b] = 0x7f;
                                    }
                                }
                        }
                    }
                    byte shadow[][] = new byte[0][0];
                    if (shadowVal != 0)
                        shadow = focalMeanPercentageAWIFS(data_f,data_bc[0], pi.pixs, noOfLines, pi.bands,matrixWindow, i);
                     if (!ndvi) {
                        for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                            for (int l = 0; l < pi.pixs; l++) {
                                 if (data_f[0][k][l] == backgroundVal)
                                    data_final[0][k - matrixWindow / 2][l] = (byte)backgroundVal;
                                else if (data_bc[0][k][l] == 0x7f)
                                    data_final[0][k - matrixWindow / 2][l] = (byte)cloudVal;
                                else if (shadowVal != 0) {
                                    if (shadow[k][l] == 1)
                                        data_final[0][k - matrixWindow / 2][l] = (byte)shadowVal;
                                    else if (shadow[k][l] == 2)
                                        data_final[0][k - matrixWindow / 2][l] =(byte)50;
                                }
                            }
                        }
                    }else {
                        for (int k = matrixWindow / 2; k < noOfLines - matrixWindow / 2; k++) {
                            for (int l = 0; l < pi.pixs; l++) {
                                if (data_f[0][k][l] == backgroundVal)
                                    data_final_f[0][k - matrixWindow / 2][l] = (byte)backgroundVal;
                                else if (data_bc[0][k][l] == 0x7f)
                                    data_final_f[0][k - matrixWindow / 2][l] = (byte)cloudVal;
                                else if (shadowVal != 0) {
                                   if (shadow[k][l] == 1)
                                        data_final_f[0][k - matrixWindow / 2][l] = shadowVal;
                                }
                            }
                        }
                    }
                }
                // In byte mode the write below sends data_b: 127 where the filtered per-pixel code
                // is 0x7f and 0 elsewhere, with no background, block growth or shadow. The write
                // covers every row from 0 to the end of the last strip; with 1000 scans the last
                // strip starts at 800 and writes rows 800–999.
                System.out.println("i="+i+" "+pi.scans);
                // The mask branch writes whole strips from row i, so the 50 lines shared with the
                // next strip are written again by that strip.
                if (!ndvi)
                tC.writeData(data_b, i, noOfLines, 0, pi.pixs, 0);
                else
                  tC.writeData(data_final_f, i+matrixWindow/2, noOfLines-matrixWindow+1, 0, pi.pixs, 0);  
            }
            double resy = pi.res;
            if (pi.resy != 0)
               resy = pi.resy;
            if (pi.projection.contains("Geo"))
                tC.createTiff_Geog(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
            else if (pi.projection.contains("UTM")) {
                char temp[] = pi.hSphere.toCharArray();
                tC.createTiff(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone, temp[0]);
            }
            else
               tC.createTiff(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar,pi.falseEast, pi.falseNorth);
            
            // Each code prints as 9 binary digits, with OR-ing 0x100 adding a leading 1 so zero
            // bits are kept. Example: 0x4F prints 79 and 101001111, and the digits after the first
            // 1 are bits 7 down to 0.
            byte val = 0x4F;
            System.out.println(val+" "+Integer.toBinaryString(0x100|(val & 0xff)));
            val = 0x5F;
            System.out.println(val+" "+Integer.toBinaryString(0x100|(val & 0xff)));
            val = 0x6F;
            System.out.println(val+" "+Integer.toBinaryString(0x100|(val & 0xff)));
        }
    
    }
    /**
     * Clears the extent state, then starts one Progress_Thread over all the file names with cloud
     * masking on and NDVI off. It returns at once, so the Swing event thread is not held while the
     * thread works.
     */
    private void bitMask_process(String[] filenames, float cloudVal, float shadowVal, String option, boolean lulc, boolean dnRadSelected) {
        flushdata();
        Progress_Thread progThread = new Progress_Thread(this, filenames,option, dnRadSelected);
        progThread.cloudVal = cloudVal;
        progThread.shadowVal = shadowVal;
        progThread.cloudMask = true;
        progThread.ndvi = false;
        progThread.lulc = lulc;
        progThread.start();
    }
    
    /**
     * Opens one ProductInfo per index of the given vector, reading ndviFile or vAlbedoFile by
     * option, and returns those that readTiff accepts. A failed or throwing file is reported in a
     * dialog and skipped, so the result can be shorter than the input and its indices need not
     * match.
     */
    private Vector addNDVIFilesToVec(Vector piVec, String option) {
        Vector ndviVec = new Vector();
        String file = "";
        for (int i=0; i<piVec.size(); i++) {
            try {
                ProductInfo pi = new ProductInfo();
               
                pi.flushData();
                // For any other option, file keeps the value it had for the previous index.
                if(option.equals("NDVI") || option.equals("ALBEDO") || option.equals("AWIFSNDVI") || option.equals("AWIFSNDVI_RS1")) {
                    file = ndviFile[i];
                } 
                else if (option.equals("VALBEDO")) 
                    file = vAlbedoFile[i];
             
                if (pi.readTiff(file)) {
                    pi.tf.bytesP = pi.bytesP;
                    pi.printProdInfo();
                    ndviVec.add(pi);
                } else {
                    JOptionPane.showMessageDialog(null,"Not a Tiff File" + ndviFile[i]);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null,"Exception Not a Tiff File" + ndviFile[i] + " " +e);
            }
        }
        return ndviVec;
    }
    
    /**
     * Returns {lower, upper}, both starting at val1. val3 and val4 are compared only in the branch
     * where val2 has already moved that bound.
     */
    private float[] getMinMax(float val1, float val2, float val3, float val4) {
        float minmax[] = new float[2];
        minmax[0] = val1;
        minmax[1] = val1;
        if(minmax[0] > val2) {
            minmax[0] = val2;
            if(minmax[0] > val3)
                minmax[0] = val3;
            if(minmax[0] > val4)
                minmax[0] = val4;
        }
        if(minmax[1] < val2) {
            minmax[1] = val2;
            if(minmax[1] < val3)
                minmax[1] = val3;
            if(minmax[1] < val4)
                minmax[1] = val4;
        }
        return minmax;
    }
    
    /**
     * For each column i at least matrixWin/2 from both edges, gives the minimum and maximum of one
     * band over the square window centred on line lineno and column i. Columns nearer the edges
     * stay {0, 0}. lineno must be at least matrixWin/2 from the strip's first and last lines.
     */
    private float[][] getMinMax(float[][][] data, int lineno, int bandno, int pixels, int lines, int matrixWin) {
        float minmax[][] = new float[pixels][2];
        for(int i= matrixWin/2; i<pixels-matrixWin/2; i++) {
            for (int j=lineno-matrixWin/2; j<=lineno+matrixWin/2; j++) {
                for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                    // The window's top-left cell seeds both bounds; every later cell can only
                    // lower the minimum or raise the maximum.
                    if (j == lineno-matrixWin/2 && k == i-matrixWin/2) {
                        minmax[i][0] = data[bandno][j][k];
                        minmax[i][1] = data[bandno][j][k];
                    } else {
                        if (minmax[i][0] > data[bandno][j][k])
                        minmax[i][0] = data[bandno][j][k];
                        if (minmax[i][1] < data[bandno][j][k])
                            minmax[i][1] = data[bandno][j][k]; 
                    }
                }
            }
        }
        return minmax;
    }
    
    /**
     * Marks shadow (1) at pixels whose band sum is well below the average of a window that holds
     * cloud (1). The result covers the whole strip, and rows and columns within matrixWin/2 of an
     * edge stay 0.
     */
    private byte[][] focalMeanPercentage(float[][][] data_f, byte[][] cloud, int pixs, int noOfLines,int noOfBands, int matrixWin) {
        byte shadow[][] = new byte[noOfLines][pixs];
        float sum[][] = new float[noOfLines][pixs];
        for (int i=0; i<noOfLines; i++){
            for (int j=0; j<pixs; j++) {
                // Sums bands 0 to noOfBands − 3; with 10 bands that is bands 0–7. With fewer than
                // 3 bands the loop does not run and every sum stays 0.
                for (int k=0; k<noOfBands-2;k++){
                    if (k == 0) 
                        sum[i][j] = data_f[0][i][j];
                    else
                        sum[i][j] = sum[i][j]+data_f[k][i][j];
                }
            }
        }
        for (int i= matrixWin/2; i<noOfLines-matrixWin/2; i++)  {
            for (int j= matrixWin/2; j<pixs-matrixWin/2; j++) {
                shadow[i][j] = 0;
                // Only pixels with band 7 strictly between 0 and 0.175 are tested, so data_f must
                // carry at least eight bands.
                if( data_f[7][i][j] > 0 && data_f[7][i][j] < 0.175) {
                    float mean = 0;
                    float value = 0;
                    boolean cloudInWin = false;
                    for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                        for (int m= j-matrixWin/2; m<=j+matrixWin/2; m++) { 
                            // A single cloud pixel anywhere in the window is enough to enable the
                            // test.
                            if (!cloudInWin)
                                if (cloud[k][m] == 1)
                                    cloudInWin = true;
                            mean += sum[k][m];
                        }
                    }
                    if (cloudInWin) {
                        // The mean divides by the full window area, 21 × 21 = 441 in
                        // createCloudShadowByteData, cloud pixels included. Example: a centre sum
                        // of 0.5 against a mean of 0.7 gives 71.4, below 82, so the pixel is
                        // marked as shadow.
                        mean = mean/(matrixWin*matrixWin);
                        if (mean > 0) {
                            value = (sum[i][j]/mean)*100; 
                            if(value < 82)
                                shadow[i][j] = 1;
                        }
                    }
                }
            }
        }
       return shadow; 
    }
    
    
    /**
     * Marks shadow (1) at dark pixels next to enough cloud (127) in a 51-pixel window, using a
     * local mean and spread of band sums. When a reference product is given, pixels whose mapped
     * reference value is 0x10 are left out. Two clean-up passes then remove lone and isolated
     * shadow pixels.
     */
    public byte[][] focalMeanPercentageAWIFS(float[][][] data_f, byte[][] cloud, int pixs, int noOfLines,int noOfBands, int matrixWin, int startlineloc, ProductInfo pi, ProductInfo piRef) {
        byte shadow[][] = new byte[noOfLines][pixs];
        float sum[][] = new float[noOfLines][pixs];
        boolean flag = true;
        int noOfbandsToconsider = 2;
        for (int i=0; i<noOfLines; i++){
            for (int j=0; j<pixs; j++) {
                sum[i][j] = 0;
                for (int k=0; k<noOfbandsToconsider;k++){
                    // A pixel's sum is bands 0 plus 1, counted only when bands 0, 1 and 2 are all
                    // below 0.35. Brighter pixels keep a sum of 0 and are left out of the window
                    // mean.
                    if (   (data_f[0][i][j] < 0.35) && (data_f[1][i][j] < 0.35) && (data_f[2][i][j] < 0.35))
                            sum[i][j] = sum[i][j]+data_f[k][i][j];
                }
            }
        }
        
        double[] ul = new double[2];
        double[] ultemp = new double[2];
        float resScale = 0;
        byte data_lulc[][][] = null;
        int cushion_inMtrs = 18000;
        // read the matching part of the reference land-use image, with a margin around it
        if (piRef != null) {
            // Example: res 28 against a reference res of 56 gives resScale 0.5, so 2000 product
            // columns span 1000 reference columns.
            resScale = (float)(pi.res/piRef.res);
            // Column 0 of the strip's first line is mapped to metres, then latitude/longitude,
            // then reference image coordinates.
            ul = pi.tf.pR.getMtrs(0, startlineloc);
            ul = pi.tf.pR.getMtrsToLatLgt(ul[0],ul[1]);
            ul = piRef.tf.pR.getImageCoordinates(ul[0], ul[1], false);
            // Only the column is pulled back by the 18000 m margin; with a reference res of 56
            // that is about 321 columns. The row stays at the mapped start and is only clamped at
            // 0.
            ul[0] = (int)(ul[0]-(cushion_inMtrs/piRef.res));
            if (ul[0] < 0)
                ul[0] = 0;
            if (ul[1] < 0)
                ul[1] = 0;
            // Example: 2000 pixels at scale 0.5 plus two margins of 321.43 and 0.5 for rounding
            // gives 1643 columns. The height uses the strip's line count the same way.
            int width = (int)(pixs*resScale+2*(cushion_inMtrs/piRef.res)+0.5);
            int height = (int)(noOfLines*resScale+2*(cushion_inMtrs/piRef.res)+0.5);
            // A window reaching the reference image's edge is cut to end one column or row short
            // of it.
            if(ul[0]+width >= piRef.pixs)
                width = (int)(piRef.pixs-ul[0]-1);
            if (ul[1]+height >= piRef.scans)
                height = (int)(piRef.scans-ul[1]-1);
            // A window with no area leaves data_lulc null, and every pixel then skips the
            // reference check.
            if(width > 0 && height > 0)
              data_lulc = piRef.tf.getFullResData(width, height, (int)ul[0], (int)ul[1], piRef.imgFile);
            
        }
        
        for (int i= matrixWin/2; i<noOfLines-matrixWin/2; i++)  {
            for (int j= matrixWin/2; j<pixs-matrixWin/2; j++) {
                shadow[i][j] = 0;
                flag = true;
                // Each centre pixel is projected through the same chain again, which costs three
                // coordinate conversions per pixel.
                if (data_lulc != null && resScale != 0) {
                    ultemp = pi.tf.pR.getMtrs(j, i+startlineloc);
                    ultemp = pi.tf.pR.getMtrsToLatLgt(ultemp[0],ultemp[1]);
                    ultemp = piRef.tf.pR.getImageCoordinates(ultemp[0], ultemp[1], false);
                    int x = (int)(ultemp[0]-ul[0]+0.5);
                    int y= (int)(ultemp[1]-ul[1]+0.5);
                    // Positions outside the fetched window are ignored. The index order is
                    // [band][row][column].
                    if (y >= 0 && x >= 0 && data_lulc[0].length > y && data_lulc[0][0].length > x)
                        if (data_lulc[0][y][x] == 0x10)
                          flag = false;
                }
                // Candidates must be dark in bands 0–2 (below 0.14, 0.14 and 0.16), have close
                // values in bands 0, 1 and 2, not be cloud themselves, and not be suppressed by
                // the reference. The no-data test reads the backgroundVal field.
                if (data_f[0][i][j] != backgroundVal && data_f[0][i][j] < 0.14 && data_f[1][i][j] < 0.14  && data_f[2][i][j] < 0.16 && Math.abs(data_f[0][i][j]-data_f[1][i][j]) < 0.05 && Math.abs(data_f[2][i][j]-data_f[1][i][j]) < 0.075   && cloud[i][j] != 127 && flag) {
                    float mean = 0;
                    float value = 0;
                    boolean cloudInWin = false;
                    int cnt = 0;
                    int cloudcnt = 0;
                    // Counts cloud pixels in the 51×51 window and averages the non-zero sums of
                    // the others.
                    for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                        for (int m= j-matrixWin/2; m<=j+matrixWin/2; m++) { 
                                if (cloud[k][m] == 127)
                                    cloudcnt++;
                                else if (sum[k][m] != 0) {
                                    mean += sum[k][m];
                                    cnt++;
                                }
                        }
                    }
                    // More than 25 of the 2601 window pixels must be cloud, or the pixel is left
                    // unmarked.
                    if (cloudcnt > matrixWin/2)  {
                        double ndwi1 = (data_f[0][i][j]-data_f[2][i][j])/(data_f[0][i][j]+data_f[2][i][j]);
                        double ndwi = (data_f[2][i][j]-data_f[3][i][j])/(data_f[2][i][j]+data_f[3][i][j]);
                        // When either normalised difference is negative, the pixel is shadow
                        // unless its bands rise steadily with band 3 above 0.2, or dip at band 1
                        // and then rise by at least a fifth of that dip.
                        if (ndwi < 0 || ndwi1 < 0) {
                            if(!(data_f[0][i][j] < data_f[1][i][j] && data_f[1][i][j] < data_f[2][i][j] && data_f[2][i][j] < data_f[3][i][j] && data_f[3][i][j] > 0.2))
                                if(!((data_f[0][i][j] > data_f[1][i][j]) && (data_f[1][i][j] < data_f[2][i][j]) && (data_f[2][i][j] < data_f[3][i][j]) && ((data_f[2][i][j]-data_f[0][i][j]) >= 0.2*(data_f[0][i][j]-data_f[1][i][j]))) )
                                    shadow[i][j] = 1;
                        } else {
                            // If no usable neighbour was found, cnt is 0 and the float division
                            // gives NaN. The mean > 0 test below then fails and the pixel stays
                            // unmarked.
                            mean = mean/cnt;
                            float stddev = 0;
                            for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                                for (int m= j-matrixWin/2; m<=j+matrixWin/2; m++) {
                                    if (cloud[k][m] != 127) {
                                        if (sum[k][m] != 0)
                                        stddev += (sum[k][m]-mean)*(sum[k][m]-mean);
                                    }
                                }
                            }
                            stddev = (float)Math.sqrt(stddev/cnt);
                            if (mean > 0) {
                                // Example: mean 0.35 and stddev 0.1 give a cut of 0.232, so a sum
                                // of 0.2 is shadow. With stddev 0.2 the cut is 0.132, and the
                                // percentage test below decides.
                                if(sum[i][j] < mean-stddev-0.018)
                                    shadow[i][j] = 1;
                                else {
                                    int percent = 0;
                                    // With two bands the cut points are 0.32, 0.38, 0.42 and 0.48.
                                    // Example: mean 0.35 picks 68%, so a sum of 0.2 at 57.1% is
                                    // shadow.
                                    if (mean < 0.16*noOfbandsToconsider)
                                        percent = 53;
                                    else if (mean < 0.19*noOfbandsToconsider)
                                        percent = 68;
                                    else if (mean < 0.21*noOfbandsToconsider)
                                        percent = 78;
                                    else if (mean < 0.24*noOfbandsToconsider)
                                        percent = 85;
                                    else
                                        percent = 88;
                                    value = (sum[i][j]/mean)*100;
                                    if(value > 0 && value <= percent) {
                                        shadow[i][j] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        int shadowcnt = 0;
        int shadowMatrix = 3;
        // Blocks of 3×3 starting at the inner edge: a block holding exactly one shadow pixel has
        // it cleared.
        for (int k = matrixWin/2; k < noOfLines-matrixWin/2; k+=shadowMatrix) {
            for (int l = matrixWin/2; l < pixs-matrixWin/2; l+=shadowMatrix) {
                shadowcnt = 0;
                for (int a = 0; a < shadowMatrix; a++) {
                    for (int b = 0; b < shadowMatrix; b++) {
                        if (shadow[k+a][l+b] == 1)
                            shadowcnt++;
                    }
                }
                if (shadowcnt == 1) {
                    for (int a = 0; a < shadowMatrix; a++) {
                        for (int b = 0; b < shadowMatrix; b++) {
                            if (shadow[k+a][l+b] == 1)
                              shadow[k+a][l+b] =0;
                        }
                    }
                }
            }
        }
        // clear small shadow patches whose whole border is empty
        shadowMatrix=4;
        // Slides a 4×4 window. If its 12 border cells are all 0, any shadow among the 4 inner
        // cells is cleared unless all four are shadow, so only a full 2×2 patch survives.
        for (int k = matrixWin/2; k < noOfLines-matrixWin/2; k++) {
            for (int l = matrixWin/2; l < pixs-matrixWin/2; l++) {
                shadowcnt = 0;
                boolean found = false;
                for (int a = 0; a < shadowMatrix; a++) {
                    for (int b = 0; b < shadowMatrix; b++) {
                        if ((a == 0) || (b == 0) || (a == shadowMatrix-1) || (b == shadowMatrix-1)) {
                            if (shadow[k+a][l+b] != 0)
                                found = true;
                        } else if (shadow[k+a][l+b] == 1)
                                shadowcnt++;
                    }
                    // Once a non-zero border cell is found, the rest of the window is skipped;
                    // that window is then left as it is.
                    if (found)
                        break;
                }         
                if (!found && shadowcnt <= 3) {
                    for (int a = 0; a < shadowMatrix; a++) {
                        for (int b = 0; b < shadowMatrix; b++) {
                            if (shadow[k+a][l+b] == 1)
                                shadow[k+a][l+b] =0;
                        }
                    }
                }
            }
        }
        
       return shadow ;
    }
    /**
     * Same test as the nine-argument focalMeanPercentageAWIFS but on bands 1–3, with no reference
     * image and no clean-up passes, over a 1501×1501 window. It needs more than 1500 lines and
     * pixels to test anything, and each candidate reads about 2.25 million cells.
     */
    public byte[][] focalMeanPercentageC2C(float[][][] data_f, byte[][] cloud, int pixs, int noOfLines,int noOfBands,int startlineloc, ProductInfo pi) {
        byte shadow[][] = new byte[noOfLines][pixs];
        float sum[][] = new float[noOfLines][pixs];
        boolean flag = true;
        int noOfbandsToconsider = 3;
        int matrixWin = 1500;
        
        for (int i=0; i<noOfLines; i++){
            for (int j=0; j<pixs; j++) {
                sum[i][j] = 0;
                for (int k=0; k<noOfbandsToconsider;k++){
                    // The sum adds bands 0–2, counted only when bands 1, 2 and 3 are all below
                    // 0.35.
                    if ((data_f[1][i][j] < 0.35) && (data_f[2][i][j] < 0.35) && (data_f[3][i][j] < 0.35))
                            sum[i][j] = sum[i][j]+data_f[k][i][j];
                }
            }
        }
        
        for (int i= matrixWin/2; i<noOfLines-matrixWin/2; i++)  {
            for (int j= matrixWin/2; j<pixs-matrixWin/2; j++) {
                shadow[i][j] = 0;
                flag = true;
                if (data_f[0][i][j] != backgroundVal && data_f[1][i][j] < 0.14 && data_f[2][i][j] < 0.14  && data_f[3][i][j] < 0.16 && Math.abs(data_f[1][i][j]-data_f[2][i][j]) < 0.05 && Math.abs(data_f[3][i][j]-data_f[2][i][j]) < 0.075   && cloud[i][j] != 127 && flag) {
                    float mean = 0;
                    float value = 0;
                    boolean cloudInWin = false;
                    int cnt = 0;
                    int cloudcnt = 0;
                    for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                        for (int m= j-matrixWin/2; m<=j+matrixWin/2; m++) { 
                                if (cloud[k][m] == 127)
                                    cloudcnt++;
                                else if (sum[k][m] != 0) {
                                    mean += sum[k][m];
                                    cnt++;
                                }
                        }
                    }
                    // 1500 × 1500 × 15 / 100 = 337,500 cloud pixels are required, about 15% of the
                    // 2,253,001-cell window. The product 33,750,000 stays within int range.
                    if (cloudcnt > matrixWin*matrixWin*15/100)  {
                        double ndwi = (data_f[0][i][j]-data_f[3][i][j])/(data_f[0][i][j]+data_f[3][i][j]);
                        // A single normalised difference of bands 0 and 3 chooses between the
                        // band-order rule and the mean/spread rule.
                        if (ndwi < 0) {
                            if(!(data_f[1][i][j] < data_f[2][i][j] && data_f[2][i][j] < data_f[3][i][j]))
                                if(!((data_f[1][i][j] > data_f[2][i][j]) && (data_f[2][i][j] < data_f[3][i][j]) && ((data_f[3][i][j]-data_f[1][i][j]) >= 0.2*(data_f[1][i][j]-data_f[2][i][j]))) )
                                    shadow[i][j] = 1;
                        } else {
                            mean = mean/cnt;
                            float stddev = 0;
                            for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                                for (int m= j-matrixWin/2; m<=j+matrixWin/2; m++) {
                                    if (cloud[k][m] != 127) {
                                        if (sum[k][m] != 0)
                                        stddev += (sum[k][m]-mean)*(sum[k][m]-mean);
                                    }
                                }
                            }
                            stddev = (float)Math.sqrt(stddev/cnt);
                            if (mean > 0) {
                                if(sum[i][j] < mean-stddev-0.018)
                                    shadow[i][j] = 1;
                                else {
                                    int percent = 0;
                                    // With three bands the cut points are 0.48, 0.57, 0.63 and
                                    // 0.72.
                                    if (mean < 0.16*noOfbandsToconsider)
                                        percent = 53;
                                    else if (mean < 0.19*noOfbandsToconsider)
                                        percent = 68;
                                    else if (mean < 0.21*noOfbandsToconsider)
                                        percent = 78;
                                    else if (mean < 0.24*noOfbandsToconsider)
                                        percent = 85;
                                    else
                                        percent = 88;
                                    value = (sum[i][j]/mean)*100;
                                    if(value > 0 && value <= percent) {
                                        shadow[i][j] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
       }
        
       return shadow ;
    }
    
    
    /**
     * Marks dark pixels, then keeps them only inside 100×100 blocks where they are the great
     * majority. Cloud, pi, startlineloc and azimuth play no part in the result.
     */
    public byte[][] focalMeanPercentageC2C_azimuth(float[][][] data_f, byte[][] cloud, int pixs, int noOfLines,int noOfBands,int startlineloc, ProductInfo pi, float azimuth) {
        System.out.println("Entered into azimuth");
        byte shadow[][] = new byte[noOfLines][pixs];
        byte shadowTemp[][] = new byte[noOfLines][pixs];
        int matrixWin = 100;
        int shadowVal = 1;
        
        for (int i=0; i<noOfLines; i++){
            for (int j=0; j<pixs; j++) {
                // Dark means bands 0, 1 and 3 all below 0.14; band 2 is not tested.
                if     (data_f[0][i][j] < 0.14 &&  data_f[1][i][j] < 0.14 && data_f[3][i][j] < 0.14 )    
                    shadowTemp[i][j] = (byte)shadowVal;
            }
        }
        
        
        // Blocks start at 0, 100, 200… and must begin more than 100 before the edge. With 300
        // lines only starts 0 and 100 qualify, so rows 200–299 stay 0.
        for (int i= 0; i<noOfLines-matrixWin; i+= matrixWin)  {
            for (int j= 0; j<pixs-matrixWin; j+= matrixWin) {
                int cnt = 0;
                for (int k=0; k<matrixWin; k++)
                    for (int l=0; l<matrixWin; l++)
                        if ((shadowTemp[i+k][j+l] == 1))
                            cnt ++;
                // More than 7500 of a block's 10,000 pixels must be dark for its marks to be
                // copied into the result.
                if (cnt> matrixWin*matrixWin*75/100) {
                    System.out.println("cnt is greater than 75per");
                    for (int k=0; k<matrixWin; k++)
                        for (int l=0; l<matrixWin; l++)
                          shadow[i+k][j+l] = shadowTemp[i+k][j+l];  
                }
            }
       }
        
       return shadow ;
    }

    
    /**
     * The overload createAWIFSCldMsk_RS1 calls: the same window test and clean-up passes as the
     * nine-argument version, without the reference image or no-data check. It also allows band 2
     * up to 0.19.
     */
    public byte[][] focalMeanPercentageAWIFS(float[][][] data_f, byte[][] cloud, int pixs, int noOfLines,int noOfBands, int matrixWin, int startlineloc) {
        byte shadow[][] = new byte[noOfLines][pixs];
        float sum[][] = new float[noOfLines][pixs];
        int noOfbandsToconsider = 2;
        for (int i=0; i<noOfLines; i++){
            for (int j=0; j<pixs; j++) {
                sum[i][j] = 0;
                for (int k=0; k<noOfbandsToconsider;k++){
                    if (( data_f[0][i][j] < 0.35) && (data_f[1][i][j] < 0.35) && (data_f[2][i][j] < 0.35))
                            sum[i][j] = sum[i][j]+data_f[k][i][j];
                }
            }
        }
       
        for (int i= matrixWin/2; i<noOfLines-matrixWin/2; i++)  {
            for (int j= matrixWin/2; j<pixs-matrixWin/2; j++) {
                shadow[i][j] = 0;
                // A candidate must have bands 0 and 1 below 0.14 and band 2 below 0.19, close
                // values in bands 0, 1 and 2, and must not be cloud (127).
                if (data_f[0][i][j] < 0.14 &&  data_f[1][i][j] < 0.14  && data_f[2][i][j] < 0.19 && Math.abs(data_f[0][i][j]-data_f[1][i][j]) < 0.05 && Math.abs(data_f[2][i][j]-data_f[1][i][j]) < 0.075   && cloud[i][j] != 127) {
                    float mean = 0;
                    float value = 0;
                    boolean cloudInWin = false;
                    int cnt = 0;
                    int cloudcnt = 0;
                    for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                        for (int m= j-matrixWin/2; m<=j+matrixWin/2; m++) { 
                                if (cloud[k][m] == 127)
                                    cloudcnt++;
                                else if (sum[k][m] != 0) {
                                    mean += sum[k][m];
                                    cnt++;
                                }
                        }
                    }
                    // More than 25 cloud pixels in the 51×51 window are needed before any test
                    // runs.
                    if (cloudcnt > matrixWin/2)  {
                        // Only the band 2/band 3 difference is checked here; a negative value
                        // sends the pixel to the band-order rule.
                        double ndwi = (data_f[2][i][j]-data_f[3][i][j])/(data_f[2][i][j]+data_f[3][i][j]);
                        if (ndwi < 0) {
                            // The same two band-order exclusions as the nine-argument version,
                            // with the second rewritten as an OR of negations.
                            if((!(data_f[0][i][j] < data_f[1][i][j] && data_f[1][i][j] < data_f[2][i][j] && data_f[2][i][j] < data_f[3][i][j] && data_f[3][i][j] > 0.2))  && ((!(data_f[0][i][j] > data_f[1][i][j]) || !(data_f[1][i][j] < data_f[2][i][j]) || !(data_f[2][i][j] < data_f[3][i][j]) || !((data_f[2][i][j]-data_f[0][i][j]) >= 0.2*(data_f[0][i][j]-data_f[1][i][j])))))
                                shadow[i][j] = 1;
                        } else {
                            mean = mean/cnt;
                            float stddev = 0;
                            for (int k= i-matrixWin/2; k<=i+matrixWin/2; k++) {
                                for (int m= j-matrixWin/2; m<=j+matrixWin/2; m++) {
                                    if (cloud[k][m] != 127) {
                                        if (sum[k][m] != 0)
                                        stddev += (sum[k][m]-mean)*(sum[k][m]-mean);
                                    }
                                }
                            }
                            stddev = (float)Math.sqrt(stddev/cnt);
                            if (mean > 0) {
                                if(sum[i][j] < mean-stddev-0.018)
                                    shadow[i][j] = 1;
                                else {
                                    int percent = 0;
                                    if (mean < 0.16*noOfbandsToconsider)
                                        percent = 53;
                                    else if (mean < 0.19*noOfbandsToconsider)
                                        percent = 68;
                                    else if (mean < 0.21*noOfbandsToconsider)
                                        percent = 78;
                                    else if (mean < 0.24*noOfbandsToconsider)
                                        percent = 85;
                                    else
                                        percent = 88;
                                    value = (sum[i][j]/mean)*100;
                                    if(value > 0 && value <= percent) {
                                        shadow[i][j] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
       }
        int shadowcnt = 0;
        int shadowMatrix = 3;
        // Blocks of 3×3 from the inner edge: a lone shadow pixel in a block is cleared.
        for (int k = matrixWin/2; k < noOfLines-matrixWin/2; k+=shadowMatrix) {
            for (int l = matrixWin/2; l < pixs-matrixWin/2; l+=shadowMatrix) {
                shadowcnt = 0;
                for (int a = 0; a < shadowMatrix; a++) {
                    for (int b = 0; b < shadowMatrix; b++) {
                        if (shadow[k+a][l+b] == 1)
                            shadowcnt++;
                    }
                }
                if (shadowcnt == 1) {
                    for (int a = 0; a < shadowMatrix; a++) {
                        for (int b = 0; b < shadowMatrix; b++) {
                            if (shadow[k+a][l+b] == 1)
                              shadow[k+a][l+b] =0;
                        }
                    }
                }
            }
        }
        // clear small shadow patches whose whole border is empty
        shadowMatrix=4;
        // Slides a 4×4 window: with an all-zero border, fewer than four inner shadow pixels are
        // cleared.
        for (int k = matrixWin/2; k < noOfLines-matrixWin/2; k++) {
            for (int l = matrixWin/2; l < pixs-matrixWin/2; l++) {
                shadowcnt = 0;
                boolean found = false;
                for (int a = 0; a < shadowMatrix; a++) {
                    for (int b = 0; b < shadowMatrix; b++) {
                        if ((a == 0) || (b == 0) || (a == shadowMatrix-1) || (b == shadowMatrix-1)) {
                            if (shadow[k+a][l+b] != 0)
                                found = true;
                        } else if (shadow[k+a][l+b] == 1)
                                shadowcnt++;
                    }
                    if (found)
                        break;
                }         
                if (!found && shadowcnt <= 3) {
                    for (int a = 0; a < shadowMatrix; a++) {
                        for (int b = 0; b < shadowMatrix; b++) {
                            if (shadow[k+a][l+b] == 1)
                                shadow[k+a][l+b] =0;
                        }
                    }
                }
            }
        }
        
       return shadow ;
    }
    
    /**
     * Runs the active-area calculation on one file with a skip count of 0.
     */
    private void createAOI(String ndviFile) {
        ActiveArea area = new ActiveArea();
        area.activeAreaCalc(ndviFile,0);
    }
    /**
     * Same as the one-argument form with a caller-chosen skip count.
     */
    private void createAOI(String ndviFile, int skipNum) {
        ActiveArea area = new ActiveArea();
        area.activeAreaCalc(ndviFile,skipNum);
    }
    /**
     * Writes a 0/1 byte mask for a product: 1 for cloud, and for shadow when shadowMask is set; 0
     * elsewhere and at no-data. Strips of up to 200 lines are read, and each writes its inner
     * part, trimmed by 10 pixels on all sides.
     */
    public void createCloudShadowByteData(String inputFile, String cloudMaskFile, boolean shadowMask, float backgroundVal) {
       GeneralClass g = new GeneralClass();
       ProductInfo pi = g.createPI(inputFile);
       TiffCreation tC = new TiffCreation();
       tC.initTiff(cloudMaskFile, pi.pixs, pi.scans, 1, 0);
        // Starts at 200 lines. Only the last strip lowers it, and the value then stays lowered.
        int noOfLines = 200;
        int tempy = 0;
        float data_f[][][] = null;
        // The 21 window sets the 10-pixel trim and the shadow window size; the 3 window sets the
        // band 0 spread test.
        int matrixWindow = 21;
        int focalWin = 3;
        double resy = pi.res;
        if (pi.resy != 0)
            resy = pi.resy;
        // The loop walks down in map metres from the top edge. Each step is (200 − 20) × resy, so
        // with resy 10 it moves 1800 m and strips overlap by 20 lines.
        for (double j= pi.ulVal[1]; j>pi.lrVal[1]; j = j-( noOfLines-(matrixWindow-1))*resy) {
            matrixWindow = 21;
            // Example: j 800 m above lrVal[1] with resy 10 leaves 80 lines.
            if (j-(noOfLines*resy) <= pi.lrVal[1])
                noOfLines = (int)((j-pi.lrVal[1])/resy);
            // 20 lines or fewer leave no inner row after the trim.
            if (noOfLines <= matrixWindow-1)
                break;
            // The output block is 20 smaller in both directions than the strip it comes from.
            byte[][][] cloud_data = new byte[1][noOfLines-(matrixWindow-1)][pi.pixs-(matrixWindow-1)];
            // A new zero array, so rows and columns outside the 3×3 focal range stay non-cloud.
            byte[][] cloud = new byte[noOfLines][pi.pixs];
            // The row offset is taken from metres. Example: j 1800 m below the top with resy 10
            // gives row 180.
            tempy = (int)((pi.ulVal[1]-j)/resy); 
            // Reads the strip from row tempy; all bands come back as floats.
            data_f = pi.tf.getFullResFloatValues(pi.pixs, noOfLines, 0, tempy, pi.imgFile, 0, (int)pi.maxgray);
            for (int i = focalWin/2; i < noOfLines-focalWin/2; i++) {
                // Gives the band 0 minimum and maximum over each pixel's 3×3 neighbourhood on this
                // row.
                float focalMinMax[][] = getMinMax(data_f, i, 0, pi.pixs, noOfLines, focalWin);
                for (int k = focalWin/2; k < pi.pixs-focalWin/2; k++) {
                    boolean found = false;
                    
                     // Band 7 must exceed 0.199; then any one of these means cloud: band 2 > 0.2,
                     // band 1 > 0.25, band 5 near band 1, band 5 near both bands 1 and 7, or a
                     // band 0 spread above 0.07. Without braces the else-if chain belongs to the
                     // inner if. So when band 7 is 0.199 or less, found stays false.
                     if (data_f[7][i][k] > 0.199)  
                         if (data_f[2][i][k] > 0.2)
                              found = true;
                         else if (data_f[1][i][k] > 0.25)
                              found = true;
                         else if (Math.abs(1-(data_f[5][i][k]/data_f[1][i][k])) < 0.6 && data_f[5][i][k] > 0.203)
                              found = true;
                         else if ((Math.abs(1-(data_f[5][i][k]/data_f[1][i][k])) < 0.5)  && (Math.abs(1-(data_f[5][i][k]/data_f[7][i][k])) < 0.37) && data_f[5][i][k] > 0.26)
                              found = true;
                         else if ((focalMinMax[k][1]-focalMinMax[k][0]) > 0.07)
                                 found = true;
                     if (found)
                        cloud[i][k] = 1;
                     else
                         cloud[i][k] = 0;
                }
            }
            // Shadow is found against the cloud marks just made, then merged into the same array
            // as 1.
            if (shadowMask) {
                byte shadow[][] = focalMeanPercentage(data_f,cloud, pi.pixs, noOfLines, pi.bands,matrixWindow);
                for (int i=0; i<noOfLines; i++){
                    for (int k=0; k<pi.pixs; k++) {
                        if (shadow[i][k] == 1) 
                            cloud[i][k] = 1;
                    }
                }
            }
            
            // No-data is tested on band 5 and gives 0 even over cloud. The indices are shifted by
            // 10 into the trimmed block.
            for (int i = matrixWindow/2; i < noOfLines-matrixWindow/2; i++) {
                for (int k = matrixWindow/2; k < pi.pixs-matrixWindow/2; k++) {
                     if (data_f[5][i][k] == backgroundVal)
                        cloud_data[0][i-matrixWindow/2][k-matrixWindow/2] = 0;
                    else if (cloud[i][k] == 1)
                        cloud_data[0][i-matrixWindow/2][k-matrixWindow/2] = 1;
                    else 
                        cloud_data[0][i-matrixWindow/2][k-matrixWindow/2] = 0;
                }
            }  
                // Writes at row tempy+10, column 10, with width pixs − 20. The image's first 10
                // rows and its left and right 10 columns are never written here.
                tC.writeData(cloud_data, tempy+matrixWindow/2, noOfLines-(matrixWindow-1), matrixWindow/2, pi.pixs-(matrixWindow-1), 0);

        }

        // Georeferencing follows the same three-way projection choice as createAWIFSCldMsk_RS1.
        if (pi.projection.contains("Geo"))
            tC.createTiff_Geog(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
        else if (pi.projection.contains("UTM")) {
            char temp[] = pi.hSphere.toCharArray();
            tC.createTiff(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone, temp[0]);
        }
        else
            tC.createTiff(pi.projection, pi.ellipsoid,  pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar,pi.falseEast, pi.falseNorth);
    } 
    
    
    /**
     * Finds the extent all products share and names their outputs. The first product sets the
     * bounds, and each later one can only shrink them. An empty vector makes elementAt(0) throw
     * ArrayIndexOutOfBoundsException.
     */
    private void setOutputExtremesIntersect_VHI(Vector piVec, String ext) {
        imageXMinMax = new double[piVec.size()][2];
        imageYMinMax = new double[piVec.size()][2];
        outFile = new String[piVec.size()];
        aoiFile = new String[piVec.size()];
        pi = (ProductInfo)piVec.elementAt(0);
        imageXMinMax[0] = u.getMinMax(pi.scnMtrX);
        imageYMinMax[0] = u.getMinMax(pi.scnMtrY);
        // Drops the last four characters of the path. Example: /d/a.tif with ext CM gives
        // /d/a_CM.tif, and the line below gives /d/a.aoi.
        outFile[0] = pi.imgFile.substring(0,pi.imgFile.length()-4)+"_"+ext+".tif";
        aoiFile[0] = pi.imgFile.substring(0,pi.imgFile.length()-4)+".aoi";
        outputULX = imageXMinMax[0][0];
        outputLRX = imageXMinMax[0][1];
        outputULY = imageYMinMax[0][1];
        outputLRY = imageYMinMax[0][0];
        // Each later product moves a bound inward only when its own extent is narrower.
        for (int i=1; i<piVec.size(); i++) {
            pi = (ProductInfo)piVec.elementAt(i);
            imageXMinMax[i] = u.getMinMax(pi.scnMtrX);
            imageYMinMax[i] = u.getMinMax(pi.scnMtrY);
            outFile[i] = pi.imgFile.substring(0,pi.imgFile.length()-4)+"_"+ext+".tif";
            aoiFile[i] = pi.imgFile.substring(0,pi.imgFile.length()-4)+".aoi";
            if(outputULX < imageXMinMax[i][0])
                outputULX = imageXMinMax[i][0];
            if(outputLRX > imageXMinMax[i][1])
                outputLRX = imageXMinMax[i][1];
            if(outputLRY < imageYMinMax[i][0])
                outputLRY = imageYMinMax[i][0];
            if(outputULY > imageYMinMax[i][1])
                outputULY = imageYMinMax[i][1];
           
        }
       
        // Uses the last product's res. Example: ULX 500000 and LRX 560000 at res 56 give 60000/56
        // = 1071.4, truncated to 1071.
        mvcWidth = (int)((outputLRX-outputULX)/pi.res);
        mvcHeight = (int)((outputULY-outputLRY)/pi.res);
        System.out.println("mvcWidth Height ="+mvcWidth+" "+mvcHeight);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the frame on the Swing event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new CloudMsk().setVisible(true);
            }
        });
    }
    
    
    
    /**
     * MAINPanel, fileLbl and progBar are public, so other classes can reach the panel, status
     * label and progress bar; the remaining widgets are private.
     */
    public javax.swing.JPanel MAINPanel;
    private javax.swing.JButton browseBut;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton closeBut;
    private javax.swing.JButton cloudBitMask;
    private javax.swing.JButton delAllBut;
    private javax.swing.JButton delBut;
    private javax.swing.JLabel enterLbl;
    public javax.swing.JLabel fileLbl;
    private javax.swing.JList fileLst;
    private javax.swing.JButton helpDisclaimerButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JProgressBar progBar;
    private ButtonGroup union_inter_BG;
   
}
