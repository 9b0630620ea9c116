/*
 * Draws text from a PNG that holds glyphs side by side in rows, with one width per glyph read from
 * a companion .bin resource. The constructor reads the widths and computes where each glyph sits
 * inside the image. drawString clips to one glyph cell at a time and draws the whole image shifted
 * so that glyph lands at the pen position. Color is produced by rewriting white palette entries of
 * the PNG in loadRecoloredImage, and selectPage keeps up to four recolored images keyed by RGB
 * value.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont {
    /**
     * Image that selectPage last returned, kept paired with currentColor so a repeated color needs
     * no lookup.
     */
    Image currentImage;

    String baseName;

    int currentColor;

    /**
     * Number of filled page slots, which is also the slot the next new color is written to.
     */
    int pageCount;

    /**
     * Subtracted from every glyph advance, both when measuring and when drawing, so a positive
     * value pulls glyphs closer together.
     */
    int charSpacing;

    int lineHeight;

    /**
     * Taken from the constructor's _shadow argument; getAscent subtracts it from lineHeight.
     */
    int descent;

    /**
     * firstChar and lastChar bound, inclusive, the glyph indices that have widths in the .bin
     * data.
     */
    int firstChar;

    int lastChar;

    Image[] pages;

    int[] pageColors;

    /**
     * The three per-glyph tables are indexed by the result of charToIndex, so 256 entries cover
     * every index it can return; entries outside firstChar..lastChar stay 0.
     */
    int[] charWidths;

    int[] charY;

    int[] charX;

    /**
     * Static and added only to fonts whose stored lineHeight is at least 20, so it affects fonts
     * built after it is set.
     */
    static int leadingBoost = 0;

    /**
     * Big-endian, the byte order PNG uses for chunk lengths and CRCs.
     */
    final void writeInt ( int _value , byte[] _arr , int _pos ) {
            _arr [ _pos ]     = ( byte ) ( _value >> 24 ); 
            _arr [ _pos + 1 ] = ( byte ) ( _value >> 16 ); 
            _arr [ _pos + 2 ] = ( byte ) ( _value >> 8 ); 
            _arr [ _pos + 3 ] = ( byte ) _value;
    }


    /**
     * Masking each byte with 0xFF stops sign extension; bytes 00 00 00 0D give 13.
     */
    final int readInt ( byte[] _arr , int _pos ) {
            return ( _arr [ _pos ] & 0xFF ) << 24 | ( _arr [ _pos + 1 ] & 0xFF ) << 16 | ( _arr [ _pos + 2 ] & 0xFF ) << 8 | _arr [ _pos + 3 ] & 0xFF;
    }


     /**
      * Pure white loads the PNG unchanged; any other color edits a copy of the file bytes in
      * memory, and any exception while reading or decoding gives null.
      */
     final Image loadRecoloredImage ( String _name , int _color , int _defColor ) {
                byte[] pngData = null;
                try {
                        if ( _color == 0xFFFFFF ) {
                                return Image.createImage ( "/" + _name );
                        } else {
                                pngData = StringResources.readResource ( _name );
                                int pngSize = pngData.length;
                                int chuckSize = 0;
            
                                int paletteOffset = -1;
                                int paletteSize = -1;

                            int transparencyOffset = 0;
                            int transparencySize = 0;
            
                                // walk the PNG chunks after the 8-byte signature
                                for ( int chuckPos = 8 ; chuckPos < pngSize ; chuckPos += chuckSize + 4 ) {
                                        // Each pass reads the 4-byte length and 4-byte type, then
                                        // the loop step skips the data plus the 4-byte CRC; an
                                        // IHDR of length 13 at position 8 has data at 16 and the
                                        // next chunk at 16 + 13 + 4 = 33.
                                        chuckSize = readInt ( pngData , chuckPos );
                                        chuckPos += 4;
                                        String chuckType = new String ( pngData , chuckPos , 4 );
                                        chuckPos += 4;                        
                    
                                        if ( chuckType.compareTo ( "PLTE" ) == 0 ) {
                                                // The offset points at the first data byte, just
                                                // after the chunk type.
                                                paletteOffset = chuckPos;
                                                paletteSize = chuckSize;
                                        }
                    
                                        if ( chuckType.compareTo ( "tRNS" ) == 0 ) {
                                                transparencyOffset = chuckPos;
                                                transparencySize = chuckSize;
                                        }
                                }
            
                                // A PNG without a PLTE chunk is decoded as stored, with no
                                // recoloring.
                                if (  paletteOffset > 0 ) {
                                        // replace white palette entries with the requested color
                                        for ( int i = 0 ; i < ( paletteSize / 3 ) ; i++ ) {
                                                int offset = paletteOffset + i * 3;
                                                // Only entries that are exactly white change; a
                                                // color of 0xFF8000 writes FF, 80, 00.
                                                if ( ( pngData [ offset ] & 0xFF ) == 0xFF && ( pngData [ offset + 1 ] & 0xFF ) == 0xFF && ( pngData [ offset + 2 ] & 0xFF ) == 0xFF ) {                         
                                                        pngData [ offset++ ] = ( byte ) ( _color >> 16 );
                                                        pngData [ offset++ ] = ( byte ) ( _color >> 8 );
                                                        pngData [ offset ] = ( byte ) ( _color );
                                                } 
                                        }
                    
                                        // recompute the CRC of the PLTE chunk (type + data)
                                        Crc32 crc32 = new Crc32 ();
                                        // The PNG CRC covers the 4-byte type plus the data, hence
                                        // the start at paletteOffset - 4; the result goes right
                                        // after the data, so a decoder that checks CRCs still
                                        // accepts the edited chunk.
                                        crc32.update ( pngData , paletteOffset - 4 , paletteSize + 4 );
                                        writeInt ( crc32.getValue ( ) , pngData , paletteOffset + paletteSize );
                                }
                            
                                return Image.createImage ( pngData , 0 , pngData.length );
                        }
            
                } catch ( Exception e ) {
                        return null;
            }
    }


     BitmapFont ( String _name , int _spacing , int _shadow ) {
                // 0x2710 is the fallback width if the PNG cannot be loaded here, which keeps all
                // glyphs on one row.
                int imageWidth = 0x2710;
                byte[] fontData;

                baseName = _name;
                charSpacing = _spacing;
                pageCount = 0;
                currentColor = 1;
                // There are only four page slots, so a font caches at most four distinct colors.
                pages = new Image [ 4 ];
                pageColors = new int [ 4 ];
                charWidths = new int [ 256 ];
                charX = new int [ 256 ];
                charY = new int [ 256 ];

                try {
                        imageWidth = Image.createImage ( "/" + _name + ".png" ).getWidth ( );
                } catch ( Throwable  th ) {}

                // Byte 0 is the first glyph index, byte 1 the last, byte 2 the line height, then
                // one width byte per glyph from firstChar to lastChar.
                fontData = StringResources.readResource ( _name + ".bin" );
                firstChar = fontData [ 0 ] & 0xFF;
                lastChar = fontData [ 1 ] & 0xFF;
                lineHeight = fontData [ 2 ] & 0xFF;
                
                if  ( lineHeight >= 20 ){
                    lineHeight += leadingBoost;
                }
                int tmpX = 0;
                int tmpY = 0;

                // lay out glyphs left to right, wrapping to a new row at the image width
                for ( int j = firstChar ; j <= lastChar ; j++ ) {
                            charWidths [ j ] = fontData [ 0x3 + ( j - firstChar ) ];
                            // A glyph that would cross the image edge starts a new row; with width
                            // 100, tmpX 95 and a glyph 8 wide, 103 exceeds 100, so it goes to x 0
                            // one lineHeight lower.
                            if ( ( tmpX + charWidths [ j ] ) <= imageWidth ) {
                                    charX [ j ] = tmpX;
                                    charY [ j ] = tmpY;
                                    tmpX += charWidths [ j ];
                            }
                            else {
                                    tmpY += lineHeight;
                                    tmpX = 0;
                                    charX [ j ] = tmpX;
                                    charY [ j ] = tmpY;
                                    tmpX += charWidths [ j ];
                            }
                }
                descent = _shadow;
    }


     /**
      * Checks the current color first, then the cached pages, and only then loads and recolors the
      * PNG.
      */
     final Image selectPage ( int _color , int _defColor ) {
            
                if ( currentColor == _color ) {
                        return currentImage;
                } else {
                        for ( int i = 0 ; i < pageCount ; i++ ) {
                                if ( pageColors [ i ] == _color ) {
                                        currentColor = pageColors [ i ];
                                        currentImage = pages [ i ];
                                        return currentImage;
                                }
                        }            
            
                        // A color not cached yet is recolored from the PNG and appended as a new
                        // page. With all four pages taken, the cache starts over from the first.
                        if ( pageCount == pages.length ) {
                                pageCount = 0;
                        }
                        // The slot at pageCount is overwritten and its color recorded before
                        // pageCount moves on.
                        currentImage = pages [ pageCount ] = loadRecoloredImage ( baseName + ".png" , _color , _defColor );
                        pageColors [ pageCount ] = _color;
                        currentColor = _color;

                        pageCount++;
                        return currentImage;
                }
    }


    final int charToIndex ( int character ) {
                int realIndex = character;
                // Cyrillic characters are mapped after the first 192 glyphs
                if ( character >= 1040 ) {
                        // 1040 maps to 192 and 1103 to 255; 1104 and above, like any other value
                        // of 256 or more, give -1.
                        realIndex = 0x40 + 0x80 + ( character - 1040 );
                }
                if ( realIndex < charWidths.length ) {
                        return realIndex;
                }
                return -1;
    }


    final int getCharWidth ( char character ) {
                int charIndex = charToIndex ( character );
                // Indices outside the loaded range, including -1, measure as 0.
                if ( charIndex >= firstChar && charIndex <= lastChar ) {
                        return charWidths [ charIndex ];
                } else {
                        return 0;
                }
    }
    
     /**
      * Each character adds its width minus charSpacing, the same advance drawString uses; widths 5
      * and 6 with spacing 1 give 9. A null string measures 0.
      */
     final int getStringWidth ( String _s ) {
                int sum = 0;
                if ( _s != null ) {
                        for ( int i = 0 ; i < _s.length ( ); i++ ) {
                                sum += getCharWidth ( _s.charAt ( i ) ) - charSpacing;
                        }
                }
                return sum;
    }

     final int getAscent ( ) {        
        return ( lineHeight - descent );
    }


     final void drawString ( Graphics _g , String _s , int _x , int _y , int _anchor ) {
            
                if ( _s == null ) {
                        return;
                }
            
                // The page is chosen by the RGB part of the current drawing color, so the Graphics
                // color decides the text color.
                Image tImage = selectPage ( _g.getColor ( ) & 0xFFFFFF , 0xA9C5EC );
                int realX = _x;
                int realY = _y;
            
                // HCENTER is checked before RIGHT and VCENTER before BOTTOM, so the centering flag
                // wins if both are set.
                if ( ( _anchor & Graphics.HCENTER ) != 0 ) {
                        realX -= getStringWidth ( _s ) / 2;
                } else {
                        if ( ( _anchor & Graphics.RIGHT ) != 0 ) {
                                realX -= getStringWidth ( _s );
                        }
                }
            
                if ( ( _anchor & Graphics.VCENTER ) != 0 ) {
                        realY -= lineHeight / 2;
                } else {
                        if ( ( _anchor & Graphics.BOTTOM ) != 0 ) {
                                realY -= lineHeight;
                        }
                }
            
                // The caller's clip is saved both to intersect with each glyph cell and to restore
                // it afterwards.
                int oldClip_X = _g.getClipX ( );
                int oldClip_Y = _g.getClipY ( );
                int oldClip_W = _g.getClipWidth ( );
                int oldClip_H = _g.getClipHeight ( );
                
                for ( int i = 0 ; i < _s.length ( ) ; i++ ) {
                        int charIndex = charToIndex ( _s.charAt ( i ) );
                        // Characters that map to -1 are skipped; in-range indices without a glyph
                        // have width 0 and are skipped at the next check, so they do not advance
                        // the pen.
                        if ( charIndex >= 0 ) {
                                int charWidth = charWidths [ charIndex ];
                                if ( charWidth != 0 ) {
                                        // The clip is set to the glyph cell and then intersected
                                        // with the caller's clip, so no glyph draws outside the
                                        // area the caller allowed.
                                        _g.setClip ( realX , realY , charWidth , lineHeight );
                                        _g.clipRect ( oldClip_X , oldClip_Y , oldClip_W, oldClip_H );
                                        // The whole page is drawn offset so the glyph's cell lands
                                        // at the pen; a glyph at charX 40 drawn at realX 10 puts
                                        // the image at x -30.
                                        _g.drawImage ( tImage , realX - charX [ charIndex ] , realY - charY [ charIndex ] , Graphics.LEFT | Graphics.TOP );
                                        realX += charWidth - charSpacing;
                                }
                        }
                }
            
                // Restores the caller's clip, which the per-glyph setClip calls replaced.
                _g.setClip ( oldClip_X , oldClip_Y , oldClip_W , oldClip_H );
    }



}
