/*
 * Turns a chosen border layout into two numbers: a layout index and the count of border cells it
 * holds. Both fields stay 0 until setBorderInfo runs, so it must come before the getters.
 */
package com.miribex.squaremaker.Border;

public class BorderInfo
{
    int borderCount;
    int indexType;
    /**
     * Returns the same value as getBorderCount.
     */
    public int getBorderSize()
    {
        return borderCount;
    }
    public int getIndexType()
    {
        return indexType;
    }
    public int getBorderCount()
    {
        return borderCount;
    }
    /**
     * Only borderType affects the result. The index runs 1 through 7 in the order the enum
     * declares its constants, while the count is the number of cells. For example, TWO_VERTICAL
     * gives index 3 and count 2, and NINE_SQUARE gives index 7 and count 9.
     */
    public void setBorderInfo(int screenWidth,int screenHeight, BorderType borderType){
        switch (borderType)
        {
            case ONE_SINGLE:
                indexType=1;
                borderCount=1;
                break;
            case TWO_HORIZONTAL:
                indexType=2;
                borderCount=2;
                break;
            case TWO_VERTICAL:
                indexType=3;
                borderCount=2;
                break;
            case THREE_HORIZONTAL:
                indexType=4;
                borderCount=3;
                break;
            case THREE_VERTICAL:
                indexType=5;
                borderCount=3;
                break;
            case FOUR_SQUARE:
                indexType=6;
                borderCount=4;
                break;
            case NINE_SQUARE:
                indexType=7;
                borderCount=9;
                break;
        }
    }

    private class LayoutParamsInfo{
        int layout_margin_left;
        int layout_margin_top;
        int layout_heigth;
        int layout_width;
        public LayoutParamsInfo(int layout_margin_left, int layout_margin_top,
                                int layout_width, int layout_heigth){
            this.layout_margin_left =layout_margin_left;
            this.layout_margin_top =layout_margin_top;
            this.layout_heigth = layout_heigth;
            this.layout_width = layout_width;
        }
    }
    /**
     * The order of these constants matches indexType 1 to 7 in setBorderInfo. A new constant with
     * no case there leaves both fields unchanged.
     */
    public enum BorderType{
        ONE_SINGLE,
        TWO_HORIZONTAL,
        TWO_VERTICAL,
        THREE_HORIZONTAL,
        THREE_VERTICAL,
        FOUR_SQUARE,
        NINE_SQUARE
    }

}
