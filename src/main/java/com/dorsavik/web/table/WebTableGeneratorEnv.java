package com.dorsavik.web.table;

/**
 * This interface represents some of the global settings to render the table.
 */ 
public interface WebTableGeneratorEnv {
	public static final int FORMAT_HTML=1;
	public static final int FORMAT_TEXT=2;
	/**
	 * The format tells generators whether to emit markup or plain output.
	 */
	public static final int FORMAT_CSV=3;	        	
	
	public boolean renderImageLinks();
    public void setRenderImageLinks(boolean b);
    public int getFormat();    
	/**
     * @return the name of the instance.
     */
    public String getInstanceName();   
    
    /**
     * 
     * @return the context path of the web application.
     */
    public String getContextPath();

	public int getTableBorder();
    /**
     * @return the background color of the table being rendered.
     */
    public String getTableBackGroundColor();

    public int getCellSpacing();

    public int getCellPadding();


    /**
     * The width is a String so that values such as percentages can be passed through.
     */
    public String getTableWidth();
    
    
    /**
     * @return if the table is to be rendered inside a frame, then the name of the frame.
     * This should be set to null, unless the table is supposed to be in another frame. 
     */
    public String getTargetFrame();    
    /**
     * Pass null to render into the current frame.
     */
    public void setTargetFrame(String frame);
    
    
}
