package com.ibm.posj;

/**
 * All the constants used by the POSPrinter interface
 *
 */
public interface POSPrinterCmdConst {

    /* Alignment */
    public final static byte PosPRINT_ALIGN_LEFT = 0;
    public final static byte PosPRINT_ALIGN_CENTER = 1;
    public final static byte PosPRINT_ALIGN_RIGHT = 2;

    /* Printer specific result codes */
    public final static byte PTR_ER_RESUME = 0;
    public final static byte PTR_ER_RETRY = 1;
    public final static byte PTR_ER_RESET = 2;
    public final static byte PTR_ER_CLEAR = 3;
    public final static byte PTR_ER_IGNORE = 4;

    public final static byte PTR_E_COVEROPEN = 0;
    public final static byte PTR_E_MEMORYFULL = 1;

    /* JavaPOS model */
    public static final String CMD_NOT_SUPPORTED = "Command not Supported";
    /* Double Data Items, DensityInfo */
    public final static byte DENSITY_NORMAL = 0;
    public final static byte DENSITY_DOUBLE = 1;
    public final static byte DENSITY_DOUBLE_WIDTH_HEIGHT = 2;

    /* Printer stations */
    public final static byte PTR_S_NONE = 0;
    /**
     * Station codes are distinct bit values from 2 upward, so NONE (0) shares no bit with any
     * station and ALL (0xFF as a byte, which reads back as -1) has every bit set.
     */
    public final static byte PTR_S_RECEIPT = 2;
    public final static byte PTR_S_SLIP = 4;
    public final static byte PTR_S_JOURNAL = 8;
    /**
     * 20 is SLIP (4) plus 16, and 32 is a bit of its own, not RECEIPT plus JOURNAL, which would be
     * 10.
     */
    public final static byte PTR_S_SLIP_LANDSCAPE = 20;
    public final static byte PTR_S_JOURNAL_RECEIPT = 32;
    public final static byte PTR_S_ALL = (byte)0xFF;

    /* Print rotation */
    public final static int PTR_RP_NORMAL = 0;       /* Printer Y characters from top */
    /**
     * Rotations are angles in degrees, so turning right 90 is stored as 270.
     */
    public final static int PTR_RP_RIGHT90 = 270;    /* Printer Y characters from left */
    public final static int PTR_RP_LEFT90 = 90;      /* Printer Y characters from right */
    public final static int PTR_RP_ROTATE180 = 180;  /* Printer Y characters from bottom */

    /* Barcode alignment */
    public final static int PTR_BC_LEFT = -1;    /* Align Left */
    public final static int PTR_BC_CENTER = -2;  /* Align Center */
    public final static int PTR_BC_RIGHT = -3;   /* Align Right */

    /* Barcode text position */
    public final static int PTR_BC_TEXT_NONE = -11;  /* No Text */
    public final static int PTR_BC_TEXT_ABOVE = -12; /* Text Above Bar Code */
    public final static int PTR_BC_TEXT_BELOW = -13; /* Text Below Bar Code */
    public final static int PTR_BC_TEXT_BOTH = -14;
    /* Text Above and Below Bar Code */
    public final static int PTR_BCS_UPCA = 0;        /* UPC-A */
    public final static int PTR_BCS_UPCE = 1;        /* UPC-E */
    public final static int PTR_BCS_EAN13 = 2;       /* JAN-13 (EAN) */
    public final static int PTR_BCS_JAN8 = 3;        /* JAN-8 (EAN) */
    public final static int PTR_BCS_Code39 = 4;      /* Code 39 */
    public final static int PTR_BCS_ITF = 5;         /* Interleaved 2 of 5 */
    public final static int PTR_BCS_Codabar = 6;     /* Codabar (NW-7) */
    public final static int PTR_BCS_Code128 = 7;     /* Code 128 (In Group C optimize
    numeric data) */
    public final static int PTR_BCS_Code93 = 8;      /* Code 93 */
    public final static int PTR_BCS_Code128abc = 9;  /* Code 128 */
    public final static int PTR_BCS_GS1DATABAR = 10; /* GS1 Databar Omnidirectional */
    public final static int PTR_BCS_GS1DATABAR_S = 11;
    /* GS1 Databar Stacked */
    public final static int PTR_BCS_GS1DATABAR_E = 12;
    /* GS1 Databar Expanded */
    public final static int PTR_BCS_GS1DATABAR_E_S = 13;
    /* GS1 Databar Expanded Stacked */
    public final static int PTR_BCS_PDF417 = 201;    /* PDF 417 */
    public final static int PTR_BCS_QRCODE = 204;    /* QRCODE */

    /* Bitmap alignment */
    public final static int PTR_BM_ASIS = -11;  /* As is */

    /* Bitmap type */
    public final static int PTR_BMT_BMP = 1;
    public final static int PTR_BMT_JPEG = 2;
    public final static int PTR_BMT_GIF = 3;

    /*GES POSJ extensions Flash Sectors */
    public final static byte FLASH_SECTOR_ONE = 1;
    public final static byte FLASH_SECTOR_TWO = 2;
    public final static byte FLASH_SECTOR_THREE = 3;
    public final static byte FLASH_SECTOR_FOUR = 4;
    public final static byte FLASH_SECTOR_FIVE = 5;
    public final static byte FLASH_SECTOR_SIX = 6;

    /**
     * The text size codes run 1 to 4, not from 0 like the density codes.
     */
    public final static byte PRT_PARAM_SINGLE_WIDEHIGH = 1;
// text printed with normal height and
// width
    public final static byte PRT_PARAM_DOUBLE_WIDE = 2;
// text printed double width and normal
// height
    public final static byte PRT_PARAM_DOUBLE_HIGH = 3;
// text printed double height and normal
// width
    public final static byte PRT_PARAM_DOUBLE_WIDEHIGH = 4; // text printed double height and
// width

    public final static byte PTR_L_TOP = 1;
/* BitmapPrinting logo position from top */
    public final static byte PTR_L_BOTTOM = 2;
/* BitmapPrinting logo position from bottom */

    public final static byte END_SET_LOGO = (byte) 0x64; /* Terminate set logo printing */
}
