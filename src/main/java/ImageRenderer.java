import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers for loading image, sprite and text resources and for
 * drawing images, text and shapes on the game's Graphics or on a passed one.
 */
public final class ImageRenderer
{
  public static      int                clipX;
  public static      int                clipY;
  public static      int                clipWidth;
  public static      int                clipHeight;
  public static      Graphics           graphics;
  public static      DirectGraphics     directGraphics;
  public static      DataInputStream    reader;
  public static      Image[ ]           images;
  public static      Random             random;
  public static      SpriteData[ ]      frames;
  public static      byte[ ]            imageData;

/**
 * Opens a resource as a DataInputStream.
 * @param filename <String> Name of the resource to open
 * @return <DataInputStream> stream of the resource
 */
  public static final DataInputStream openStream( String filename )
  {
    // Every name passed here starts with '/', so it resolves from the root of the application's
    // resources.
    return (new DataInputStream( (( "" ).getClass( )).getResourceAsStream( filename ) ));
  }

/**
 * Loads the sprite data files /dat/0.dat to /dat/(numSprites - 1).dat.
 * @param numSprites number of files to load
 */
  public static final void loadDataFiles( int numSprites )
  {
    try
    {
      // frames must have room for numSprites entries. An exception stops the loop, and files
      // loaded before it stay in frames.
      for ( int i = 0;
           i < numSprites; i++ )
      {
        reader = openStream( "/dat/" + i + ".dat" );
        frames[ i ] = new SpriteData( );
        frames[ i ].load( reader );
        reader.close( );
      }
      // This is reached only when every file has loaded.
      reader = null;
    }
    catch ( Exception e )
    {
      logException( e );
    }
  }

/**
 * Reads the shared image header data from /img/img.dat.
 */
  public static final void loadImageData( )
  {
    reader = openStream( "/img/img.dat" );
    try
    {
      // available() is taken as the whole file size, and the file is read in one call.
      imageData = new byte[ reader.available( ) ];
      reader.readFully( imageData );
      reader.close( );
    }
    catch ( IOException e )
    {
      logException(e );
    }
  }

/**
 * Loads the image with the given index unless it is already loaded.
 * @param index image index
 */
  public static final void loadImage( int index )
  {
    // Already loaded
    if ( images[ index ] != null )
      return;
    // imageData is read once and shared by every image.
    if ( imageData == null )
    {
      loadImageData( );
    }
    reader = openStream( "/img/" + index + ".dat" );
    try
    {
      // The image bytes are assembled from the shared data (first 16 bytes and
      // last 12 bytes) and the body and 16 header bytes of the image file
      int length = reader.readInt( );
      // length must be at least 44 (16 + 16 + 12) for the body read to have a non-negative count,
      // and imageData needs at least 28 bytes.
      byte[ ] imageBytes = new byte[ length ];
      // Layout for a length of 1000: bytes 0-15 come from imageData 0-15, bytes 16-31 from the
      // last 16 bytes of the file, bytes 32-987 (956 bytes) from the file body, and bytes 988-999
      // from imageData 16-27.
      System.arraycopy( imageData, 0, imageBytes, 0, 16 );
      System.arraycopy( imageData, 16, imageBytes, length - 12, 12 );
      // The file holds the int length, then the body, then the 16 header bytes, so this read must
      // come before the next one.
      reader.readFully( imageBytes, 32, length - 32 - 12 );
      reader.readFully( imageBytes, 16, 16 );
      
      images[ index ] = Image.createImage( imageBytes, 0, imageBytes.length );
      reader.close( );
    }
    catch ( IOException e )
    {
      logException( e );
    }
  }

/**
 * Releases the image with the given index.
 * @param index image index
 */
  public static final void unloadImage( int index )
  {
    // The next drawFrame call for this index reloads the image from its file.
    images[ index ] = null;
  }

/**
 * Creates the random generator if it does not exist yet.
 */
  public static final void initRandom( )
  {
    if ( random == null )
    {
      random = new Random( );
    }
  }

/**
 * Returns a random number between min and max, both included.
 * @param min lower bound
 * @param max upper bound
 * @return random number
 */
  public static final int randomInt( int min, int max )
  {
    if ( random == null )
    {
      initRandom( );
    }
    int temp;
    if ( min > max ) {
      // This swaps min and max without a temporary: min 7 and max 3 give temp 10, then max 7 and
      // min 3. Int overflow in the sum wraps and cancels out, so large values swap correctly too.
      temp = min + max;
      max = temp - max;
      min = temp - max;
    }
    // The range holds max - min + 1 values; for example, min 3 and max 7 give 3 + (n % 5), which
    // is 3 to 7.
    return ( min + Math.abs( random.nextInt( ) ) % ( max - min + 1 ) );
  }

/**
 * Sets the clip area used when drawing frames.
 * @param clipX
 * @param clipY
 * @param clipWidth
 * @param clipHeight
 */
  public static final void setClip( int clipX, int clipY, int clipWidth, int clipHeight )
  {
    ImageRenderer.clipX = clipX;
    ImageRenderer.clipY = clipY;
    ImageRenderer.clipWidth = clipWidth;
    ImageRenderer.clipHeight = clipHeight;
  }

/**
 * Maps a rotation angle to the transform used by drawFrame.
 * @param rotation angle in degrees
 * @return transform
 */
  public static final int angleToTransform( int rotation )
  {
      // This returns a case number of drawFrame's switch, turning clockwise: 90 is case 5 and 270
      // is case 6. Any angle other than 90, 180 or 270 gives 0, the untransformed draw.
      if ( rotation == 0 )
        return 0;
      if ( rotation == 90 )
        return 5;
      if ( rotation == 180 )
        return 3;
      if ( rotation == 270 )
        return 6;
      return 0;
  }
  
/**
 * Draws a part of an image with the given transform.
 * @param index
 * @param screenX
 * @param screenY
 * @param screenW
 * @param screenH
 * @param imageX
 * @param imageY
 * @param transform
 */
  public static final void drawFrame( int index, int screenX, int screenY,
                                      int screenW, int screenH, int imageX,
                                      int imageY, int transform )
  {
    if ( images[ index ] == null )
    {
      loadImage( index );
    }
    // The global clip from setClip is applied first, then clipRect narrows it to the frame, so the
    // frame shows only where both areas overlap.
    graphics.setClip( clipX, clipY, clipWidth, clipHeight );
    
    // Case 0 draws with plain Graphics, and DirectGraphics is fetched only for flipped or rotated
    // cases. A transform outside 0 to 7 draws nothing.
    directGraphics = ( ( transform == 0 ) ? null : DirectUtils.getDirectGraphics( graphics ) );
    
    switch ( transform )
    {
      case 0:
        // Normal
        graphics.clipRect( screenX, screenY, screenW, screenH );
        graphics.drawImage( images[ index ], screenX - imageX, screenY - imageY, 0 );
        break;

      case 1:
        // Mirror Vertical
        graphics.clipRect( screenX, screenY, screenW, screenH );
        // With a flip or rotation, the source offset is counted from the opposite edge. Image
        // height 64, screenH 16 and imageY 8 give 64 - 16 - 8 = 40, so the image is placed 40
        // pixels above screenY.
        directGraphics.drawImage( images[ index ], screenX - imageX, screenY - ( images[ index ].getHeight( ) - screenH - imageY ), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180 );
        break;

      case 2:
        // Mirror Horizontal
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getWidth( ) - screenW - imageX ), screenY - imageY, 0, DirectGraphics.FLIP_HORIZONTAL);
        break;

      case 3:
        // Rotate 180 Degrees
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getWidth( ) - screenW - imageX ), screenY - ( images[ index ].getHeight( ) - screenH - imageY ), 0, DirectGraphics.ROTATE_180 );
        break;

      case 4:
        // Mirror Horizontal and Rotate 270 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - imageY, screenY - imageX, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270 );
        break;

      case 5:
        // Rotate 270 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getHeight( ) - screenH - imageY ), screenY - imageX, 0, DirectGraphics.ROTATE_270 );
        break;

      case 6:
        // Rotate 90 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - imageY, screenY - ( images[ index ].getWidth( ) - screenW - imageX ), 0, DirectGraphics.ROTATE_90 );
        break;

      case 7:
        // Mirror Horizontal and Rotate 90 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getHeight( ) - screenH - imageY ), screenY - ( images[ index ].getWidth( ) - screenW - imageX ), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90 );
        break;
    }
    // This resets to the full reference screen so later drawing is not limited to this frame.
    // clipX to clipHeight keep their values for the next frame.
    graphics.setClip( 0, 0, UiConstants.refWidth, UiConstants.refHeight );
  }

  /**
   * This uses the same cases and offsets as drawFrame and draws the same way. alpha is not applied:
   * DirectGraphics.drawImage takes an anchor there, not an alpha, so 0 is passed as in drawFrame.
   */
  public static final void drawFrameAlpha( int index, int screenX, int screenY,
                                      int screenW, int screenH, int imageX,
                                      int imageY, int transform, int alpha )
  {
    if ( images[ index ] == null )
    {
      loadImage( index );
    }
    graphics.setClip( clipX, clipY, clipWidth, clipHeight );

    directGraphics = ( ( transform == 0 ) ? null : DirectUtils.getDirectGraphics( graphics ) );

    switch ( transform )
    {
      case 0:
        // Normal
        graphics.clipRect( screenX, screenY, screenW, screenH );
        graphics.drawImage( images[ index ], screenX - imageX, screenY - imageY, 0 );
        break;

      case 1:
        // Mirror Vertical
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - imageX, screenY - ( images[ index ].getHeight( ) - screenH - imageY ), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180 );
        break;

      case 2:
        // Mirror Horizontal
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getWidth( ) - screenW - imageX ), screenY - imageY, 0, DirectGraphics.FLIP_HORIZONTAL);
        break;

      case 3:
        // Rotate 180 Degrees
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getWidth( ) - screenW - imageX ), screenY - ( images[ index ].getHeight( ) - screenH - imageY ), 0, DirectGraphics.ROTATE_180 );
        break;

      case 4:
        // Mirror Horizontal and Rotate 270 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - imageY, screenY - imageX, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270 );
        break;

      case 5:
        // Rotate 270 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getHeight( ) - screenH - imageY ), screenY - imageX, 0, DirectGraphics.ROTATE_270 );
        break;

      case 6:
        // Rotate 90 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - imageY, screenY - ( images[ index ].getWidth( ) - screenW - imageX ), 0, DirectGraphics.ROTATE_90 );
        break;

      case 7:
        // Mirror Horizontal and Rotate 90 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getHeight( ) - screenH - imageY ), screenY - ( images[ index ].getWidth( ) - screenW - imageX ), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90 );
        break;
    }
    graphics.setClip( 0, 0, UiConstants.refWidth, UiConstants.refHeight );
  }

  /**
   * Draws a part of an image with the given transform on the passed Graphics.
   * @param graphics
   * @param index
   * @param screenX
   * @param screenY
   * @param screenW
   * @param screenH
   * @param imageX
   * @param imageY
   * @param transform
   * @param alpha not applied, as in drawFrameAlpha
   */
  public static final void drawFrameOn(Graphics graphics, int index, int screenX, int screenY,
                                      int screenW, int screenH, int imageX,
                                      int imageY, int transform, int alpha )
  {
    if ( images[ index ] == null )
    {
      loadImage( index );
    }
    // The global clip and the final reset apply to the passed Graphics. Images still go into the
    // shared images array, and the static directGraphics field is overwritten.
    graphics.setClip( clipX, clipY, clipWidth, clipHeight );

    directGraphics = ( ( transform == 0 ) ? null : DirectUtils.getDirectGraphics( graphics ) );

    switch ( transform )
    {
      case 0:
        // Normal
        graphics.clipRect( screenX, screenY, screenW, screenH );
        graphics.drawImage( images[ index ], screenX - imageX, screenY - imageY, 0 );
        break;

      case 1:
        // Mirror Vertical
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - imageX, screenY - ( images[ index ].getHeight( ) - screenH - imageY ), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180 );
        break;

      case 2:
        // Mirror Horizontal
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getWidth( ) - screenW - imageX ), screenY - imageY, 0, DirectGraphics.FLIP_HORIZONTAL);
        break;

      case 3:
        // Rotate 180 Degrees
        graphics.clipRect( screenX, screenY, screenW, screenH );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getWidth( ) - screenW - imageX ), screenY - ( images[ index ].getHeight( ) - screenH - imageY ), 0, DirectGraphics.ROTATE_180 );
        break;

      case 4:
        // Mirror Horizontal and Rotate 270 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - imageY, screenY - imageX, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270 );
        break;

      case 5:
        // Rotate 270 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getHeight( ) - screenH - imageY ), screenY - imageX, 0, DirectGraphics.ROTATE_270 );
        break;

      case 6:
        // Rotate 90 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - imageY, screenY - ( images[ index ].getWidth( ) - screenW - imageX ), 0, DirectGraphics.ROTATE_90 );
        break;

      case 7:
        // Mirror Horizontal and Rotate 90 degrees
        graphics.clipRect( screenX, screenY, screenH, screenW );
        directGraphics.drawImage( images[ index ], screenX - ( images[ index ].getHeight( ) - screenH - imageY ), screenY - ( images[ index ].getWidth( ) - screenW - imageX ), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90 );
        break;
    }
    graphics.setClip( 0, 0, UiConstants.refWidth, UiConstants.refHeight );
  }

  /**
   * Resets the clip to the whole screen.
   */
  public static final void resetClip( )
  {
    graphics.setClip( 0, 0, UiConstants.refWidth, UiConstants.refHeight);
  }

  /**
   * Sets the clip on the passed Graphics.
   * @param target
   * @param screenX
   * @param screenY
   * @param screenW
   * @param screenH
   */
  public static final void setClipOn( Graphics target, int screenX, int screenY, int screenW, int screenH )
  {
    target.setClip( screenX, screenY, screenW, screenH );
  }

  /**
   * Sets a monospace plain font on the passed Graphics.
   * @param target
   * @param fontSize 0 small, 1 medium, 2 large
   */
  public static final void setFontSize( Graphics target, int fontSize )
  {
    // Values other than 0, 1 or 2 keep 0, which is Font.SIZE_MEDIUM.
    int size = 0;
    switch (fontSize)
    {
      case 0:
        size = Font.SIZE_SMALL;
        break;

      case 1:
        size = Font.SIZE_MEDIUM;
        break;

      case 2:
        size = Font.SIZE_LARGE;
        break;
    }
    target.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, size));
  }

  /**
   * Draws a string in the given 0x00RRGGBB colour.
   * @param s
   * @param x
   * @param y
   * @param rgbEquivalent
   */
  public static final void drawText( String s, int x, int y, int rgbEquivalent )
  {
    graphics.setColor( rgbEquivalent );
    graphics.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
  }

  /**
   * Draws a string in the given colour on the passed Graphics.
   * @param target
   * @param s
   * @param x
   * @param y
   * @param rgbEquivalent
   */
  public static final void drawTextOn( Graphics target, String s, int x, int y, int rgbEquivalent )
  {
    target.setColor( rgbEquivalent );
    target.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
  }

  public static final void drawTextRgb( Graphics target, String s, int x, int y, int[] rgb )
  {
    // rgb needs at least three entries, each 0 to 255, in red, green, blue order.
    target.setColor(rgb[ 0 ], rgb[ 1 ], rgb[ 2 ]);
    target.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
  }

  /**
   * Draws a string with a one pixel outline.
   * @param s
   * @param x
   * @param y
   * @param shadowColor
   * @param textColor
   */
  public static final void drawOutlinedText( String s, int x, int y, int shadowColor, int textColor )
  {
    // The four offset copies in shadowColor form the outline. The text is drawn last so it stays
    // on top.
    graphics.setColor( shadowColor );
    graphics.drawString( s, x - 1, y, Graphics.TOP | Graphics.LEFT );
    graphics.drawString( s, x + 1, y, Graphics.TOP | Graphics.LEFT );
    graphics.drawString( s, x, y - 1, Graphics.TOP | Graphics.LEFT );
    graphics.drawString( s, x, y + 1, Graphics.TOP | Graphics.LEFT );
    graphics.setColor( textColor );
    graphics.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
  }

  /**
   * Draws a string with a one pixel outline on the passed Graphics.
   * @param target
   * @param s
   * @param x
   * @param y
   * @param shadowColor
   * @param textColor
   */
  public static final void drawOutlinedTextOn( Graphics target, String s, int x, int y, int shadowColor, int textColor )
  {
    target.setColor( shadowColor );
    target.drawString( s, x - 1, y, Graphics.TOP | Graphics.LEFT );
    target.drawString( s, x + 1, y, Graphics.TOP | Graphics.LEFT );
    target.drawString( s, x, y - 1, Graphics.TOP | Graphics.LEFT );
    target.drawString( s, x, y + 1, Graphics.TOP | Graphics.LEFT );
    target.setColor( textColor );
    target.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
  }

  /**
   * Draws a rectangle outline in the given colour on the passed Graphics.
   * @param g
   * @param x
   * @param y
   * @param w
   * @param h
   * @param color
   */
  public static final void drawRectOn( Graphics g, int x, int y, int w, int h, int color )
  {
    g.setColor( color );
    g.drawRect( x, y, w, h );
  }

  public static final void fillArcOn( Graphics g, int x, int y, int w, int h, int startAngle, int endAngle, int color )
  {
    g.setColor( color );
    // The last value is used as Graphics.fillArc's arc length, measured from startAngle, not as an
    // end angle.
    g.fillArc(x, y, w, h, startAngle, endAngle);
  }

  /**
   * Draws a rectangle outline in the given colour.
   * @param x
   * @param y
   * @param w
   * @param h
   * @param color
   */
  public static final void drawRectColor( int x, int y, int w, int h, int color )
  {
    graphics.setColor( color );
    graphics.drawRect( x, y, w, h );
  }

  /**
   * Fills a rectangle in the given colour on the passed Graphics.
   * @param target
   * @param x
   * @param y
   * @param w
   * @param h
   * @param color
   */
  public static final void fillRectOn( Graphics target, int x, int y, int w, int h, int color )
  {
    target.setColor( color );
    target.fillRect( x, y, w, h );
  }

  /**
   * Fills a rectangle in the given colour.
   * @param x
   * @param y
   * @param w
   * @param h
   * @param color
   */
  public static final void fillRectColor( int x, int y, int w, int h, int color )
  {
    graphics.setColor( color );
    graphics.fillRect( x, y, w, h );
  }


/**
 * Prints the stack trace of an exception.
 * @param e
 */
  public static final void logException( Exception e )
  {
    e.printStackTrace( );
  }

  /**
   * Prints a line of text.
   * @param text
   */
  public static final void log( String text )
  {
    System.out.println ( text );
  }

  /**
   * Returns the lines of the text block tagged with the given id
   * in /txt/(sFile).txt.
   *
   * @param sFile name of the text file
   * @param id tag id of the block
   * @return lines of the block
   */
    public static final String[ ] loadTextLines( String sFile, int id )
  {
    String bufferedContent = null;

    int numLines = 0;
    boolean searching = true;
    StringBuffer buffer = new StringBuffer( );
    StringBuffer content = new StringBuffer( );
    StringBuffer line = new StringBuffer( );

    try
    {
      // Load source as displayable text
      // readChar takes two bytes per char, so the file must hold 16-bit big-endian text.
      reader = openStream( "/txt/" + sFile + ".txt" );

      // Skip the first character
      char ch = reader.readChar( );

      // searching stays true until the matching block has been read.
      while ( searching )
      {
        ch = reader.readChar( );
        // For Each Control Character (Start or End)
        if ( ch == '<' )
        {
          ch = reader.readChar( );
          // Control Character End
          if ( ch == '/' )
          {
            // Read to end of control Character
            ch = reader.readChar( );
            // Only a tag of the form "</id>" can open a block. The id must be a decimal int, or
            // parsing throws and the method returns the lines counted so far, normally none.
            while ( ch != '>' )
            {
              buffer.append( ch );
              ch = reader.readChar( );
            }

            // If Tag is for our Recipient: Buffer the Next Part (Upto End Tag)
            if ( Integer.parseInt( buffer.toString( ) ) == id )
            {
              // If the Next Character is a Blank Line Buffer the Character following
              ch = reader.readChar( );
              // A line break right after the tag is skipped as a two-char pair, so the block
              // starts on the next line.
              if ( ch == '\r' || ch == '\n' )
              {
                reader.readChar( );
                ch = reader.readChar( );
              }

              // When End Control Tag reached, break out of Buffering Loop
              while ( ch != '<' || ( ch = ( reader.readChar( ) ) ) != '/' )
              {
                // Each '\r' marks one line, and numLines sizes the result array.
                if ( ch == '\r' )
                  numLines++;

                content.append( ch );

                // End the last line with a line break before a tag
                ch = reader.readChar( );
                // This ends the last line with "\r\n" even when no break precedes the closing tag,
                // so the line is counted and stored.
                if ( ch == '<'
                && content.charAt( content.length( ) - 1 ) != '\n' )
                {
                  content.append( '\r' );
                  content.append( '\n' );
                  numLines++;
                }
              }
              // Stop Reading Text
              searching = false;
            }
            // This clears the tag id before the next tag is read.
            buffer.delete( 0, buffer.length( ) );
          }
        }
      }
    }
    catch ( Exception e )
    {
      // Reaching the end of the file without a match throws here and leaves numLines at 0, which
      // gives an empty array.
      logException( e );
    }
    finally
    {
      // The stream is closed whether the block was found or the end of the file was reached.
      try
      {
        reader.close( );
      }
      catch ( Exception e )
      {
        logException( e );
      }
    }

    // Index of the next line to store
    int start = 0;
    // One line per array index
    String[ ] bufferedTextLines = new String[ numLines ];
    bufferedContent = content.toString( );
    buffer = null;
    for ( int i = 0;
         i < bufferedContent.length( );
         i++ )
    {
      char ch = bufferedContent.charAt( i );
      // Each '\r' closes a line, and the extra ++i skips the '\n' after it. Text after the last
      // '\r' is not stored.
      if ( ch == '\r' )
      {
        bufferedTextLines[ start ] = line.toString( );
        //  Skip the Line Feed and Continue On
        ++start;
        ++i;
        line.delete( 0, line.length( ) );
      }
      else
      {
        line.append( ch );
      }
    }
    return bufferedTextLines;
  }

  /**
   * Breaks the lines (or the lines startIndex to endIndex) into lines that
   * fit into maxPixelWidth.
   */
  public static final String[ ] wrapText( String[ ] textLines, int maxPixelWidth, boolean subStr, int startIndex, int endIndex )
  {
    int pieceCount = 0;
    int start = 0;
    int end = 0;
    int indexCounter = 0;
    String substring = null;
    String[ ] lines = null;
    String[ ] wrappedLines = null;
    boolean tokenInvalid = false;

    // This copies lines startIndex to endIndex inclusive; for example, 2 and 4 give three lines.
    if ( subStr )
    {
      lines = new String[ endIndex - startIndex + 1 ];
      for ( int i = 0;
           i < endIndex - startIndex + 1; i++ )
      {
        lines[ i ] = textLines[ startIndex + i ];
      }
    }
    else
    {
      lines = textLines;
    }
    // The first pass only counts the wrapped pieces so wrappedLines can be sized. The second pass
    // must split exactly the same way, or the count and the stored pieces differ.
    for ( int i = 0;
         i < lines.length; i++ )
    {
      start = 0;
      while ( true )
      {
        // The first guess treats each char as labelHeight pixels wide. For example, maxPixelWidth
        // 120 and labelHeight 12 give 10 chars, and the end is then widened or narrowed by
        // measuring.
        end = Math.min( lines[ i ].length( ), start + ( maxPixelWidth / UiConstants.labelHeight ) );
        tokenInvalid = false;
        substring = lines[ i ].substring( start, end );
        
        if ( UiConstants.font.stringWidth( substring ) < maxPixelWidth )
        {
          if ( end < lines[ i ].length( ) )
          {
            while ( UiConstants.font.stringWidth( substring ) < maxPixelWidth )
            {
              end++;
              if ( end > lines[ i ].length( ) )
                break;

              substring = lines[ i ].substring( start, end );
            }
            // The loop stops one char past the last width that fitted, so end steps back by one.
            end--;
          }
        }
        else if ( UiConstants.font.stringWidth( substring ) > maxPixelWidth )
        {
          while ( UiConstants.font.stringWidth( substring ) > maxPixelWidth )
          {
            end--;
            substring = lines[ i ].substring( start, end );
          }
        }
        // A piece starting with a char in one of the charRanges drops that char. If nothing is
        // left, the piece is not emitted.
        if ( start < lines[ i ].length( ) )
        {
          char ch = lines[ i ].charAt( start );

          // Check all Reserved Char Sets
          for ( int j = 0;
               j < UiConstants.charRanges.length;
               j++ )
          {
            if ( ch >= UiConstants.charRanges[ j ][ 0 ] && ch <= UiConstants.charRanges[j][1] )
            {
              if ( ++start == end )
              {
                tokenInvalid = true;
              }
            }
          }
        }
        if ( !tokenInvalid )
        {
          pieceCount++;
        }
        // An empty line gives end 0, equal to its length, so it yields one empty piece.
        if ( end == lines[ i ].length( ) )
          break;
        else
          start = end;
      }
    }
    wrappedLines = new String[ pieceCount ];

    indexCounter = 0;

    for ( int i = 0;
         i < lines.length; i++ )
    {
      start = 0;
      while ( true )
      {
        end = Math.min( lines[ i ].length( ), start + ( maxPixelWidth / UiConstants.labelHeight ) );

        substring = lines[ i ].substring( start, end );

        if ( UiConstants.font.stringWidth( substring ) < maxPixelWidth )
        {
          if ( end < lines[ i ].length( ) )
          {
            while ( UiConstants.font.stringWidth( substring ) < maxPixelWidth )
            {
              end++;
              if ( end > lines[ i ].length( ) )
                break;

              substring = lines[ i ].substring( start, end );
            }
            end--;
          }
        }
        else if ( UiConstants.font.stringWidth( substring ) > maxPixelWidth )
        {
          while ( UiConstants.font.stringWidth( substring ) > maxPixelWidth )
          {
            end--;
            substring = lines[ i ].substring( start, end );
          }
        }
        tokenInvalid = false;

        if ( start < lines[ i ].length( ) )
        {
          char ch = lines[ i ].charAt( start );

          // Check all Reserved Char Sets
          for ( int j = 0;
               j < UiConstants.charRanges.length;
               j++ )
          {
            if ( ch >= UiConstants.charRanges[ j ][ 0 ] && ch <= UiConstants.charRanges[ j ][ 1 ] )
            {
              if ( ++start == end )
              {
                tokenInvalid = true;
              }
            }
          }
        }

        if ( !tokenInvalid )
        {
          wrappedLines[ indexCounter ] = lines[ i ].substring( start, end );
          indexCounter++;
        }
        if ( end == lines[ i ].length( ) )
          break;
        else
          start = end;
      }
    }
    return wrappedLines;
  }

  /**
   * Draws the lines of one page starting at line firstLine.
   * @param textLines
   * @return true if the last line has been drawn
   */
  public static final boolean drawTextLines( String[ ] textLines, int x, int y, int pageHeight, int lineSpacing, int firstLine, int rgbEquivalent )
  {
    // For example, pageHeight 100, labelHeight 12 and lineSpacing 4 give 100 / 16 = 6 lines per
    // page.
    int linesPerPage = pageHeight / ( UiConstants.labelHeight + lineSpacing );
    graphics.setColor( rgbEquivalent );
    for ( int i = firstLine;
         i < Math.min( textLines.length, firstLine + linesPerPage ); i++ )
    {
        // drawString treats anchor 0 as TOP | LEFT.
        graphics.drawString( textLines[ i ], x, y + ( i - firstLine ) * ( UiConstants.labelHeight + lineSpacing ), 0 );
    }
    // This is true when the page reaches the last line, and also when the array is empty.
    return firstLine + linesPerPage >= textLines.length;
  }
}
