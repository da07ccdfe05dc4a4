/*
 * Builds a soft keyboard whose keys are parsed from an XML layout and then redrawn with custom
 * drawables. Each constructor loads a shared typeface from assets before the base keyboard parses
 * its layout, because parsing calls createKeyFromXml, and the LatinKey objects it creates build
 * their drawables with that typeface straight away. A LatinKey maps its first key code to one or
 * two replacement characters and draws them with SpecialKeyDrawable. Unmapped keys show their
 * label through DefaultKeyDrawable or their icon through IconDrawable. The key whose first code is
 * 10 is remembered so setImeOptions can later relabel it for the editor's action.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.eltefen.es.R;

public class MyanmarKeyboard extends Keyboard {
	
	/**
	 * Assigned from createKeyFromXml while the superclass constructor parses the layout. Adding a
	 * field initializer here would run after super() returns and reset it to null.
	 */
	private Key mEnterKey;
	/**
	 * Static so that initilize can assign it before super() runs. Every instance shares whichever
	 * typeface was loaded most recently.
	 */
	private static Typeface typeface;	

	public MyanmarKeyboard(Context c, int layoutTemplateResId) {
		// initilize is evaluated as a constructor argument, so the typeface exists before the base
		// constructor starts creating keys.
		super(initilize(c),layoutTemplateResId);
	}
	
	
	public MyanmarKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns, int horizontalPadding) {
		
		super(initilize(context),layoutTemplateResId, characters, columns, horizontalPadding);
    }
	
	private static Context initilize(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}
	
	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
	        XmlResourceParser parser) {
	    Key key = new LatinKey(res, parent, x, y, parser);
	    // Code 10 is the newline character. If several keys carry it, the last one parsed is the
	    // one kept.
	    if (key.codes[0] == 10) {
	        mEnterKey = key;
	    }
	    return key;
	}

	//This looks at the ime options given by the current editor, to set the
	//appropriate label on the keyboard's enter key (if it has one).
	void setImeOptions(Resources res, int options) {
	    if (mEnterKey == null) {
	        return;
	    }
	    
	    // The mask keeps the action bits and the no-enter-action flag. For example,
	    // IME_ACTION_SEARCH combined with IME_FLAG_NO_ENTER_ACTION matches no case and falls to
	    // the default return icon.
	    switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
	        case EditorInfo.IME_ACTION_GO:
	            mEnterKey.iconPreview = null;
	            mEnterKey.icon = null;
	            mEnterKey.label = res.getText(R.string.label_go_key);
	            break;
	        case EditorInfo.IME_ACTION_NEXT:
	            mEnterKey.iconPreview = null;
	            mEnterKey.icon = null;
	            mEnterKey.label = res.getText(R.string.label_next_key);
	            break;
	        case EditorInfo.IME_ACTION_SEARCH:
	            // Unlike the text-labelled actions, this case leaves any existing iconPreview in
	            // place.
	            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
	            mEnterKey.label = null;
	            break;
	        case EditorInfo.IME_ACTION_SEND:
	            mEnterKey.iconPreview = null;
	            mEnterKey.icon = null;
	            mEnterKey.label = res.getText(R.string.label_send_key);
	            break;
	        default:
	            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);            
	            mEnterKey.label = null;
	            break;
	    }
	}
	
	/**
	 * Replaces the look and codes of each parsed key as it is constructed, while the enclosing
	 * keyboard is still inside its own constructor.
	 */
	class LatinKey extends Keyboard.Key {

		public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
		    super(res, parent, x, y, parser);
		    // Keys without codes, and shifted keys, keep the label and icon the base class parsed
		    // from XML.
		    if (codes == null || codes.length <= 0 || isShifted()) {
		    	return;
		    }
		    String chars = null;
		    // Only the first code selects a mapping. Each string gives a primary character first
		    // and an optional secondary character second.
		    switch (codes[0]) {
		    	case '.': chars = ",|"; break;
		    	case 'A': chars = "\u1011\u100c"; break;
		    	case 'B': chars = "+"; break;
		    	case 'C': chars = "_"; break;
		    	case 'D': chars = "\u101c\u1020"; break;
		    	case 'E': chars = "\u1037\u1036"; break;
		    	case 'F': chars = "\u1018\u101a"; break;
		    	case 'G': chars = "\u100a\u1009"; break;
		    	case 'H': chars = "\u102c\u1026"; break;
		    	case 'I': chars = "'\""; break;
		    	case 'J': chars = ",\u104a"; break;
		    	case 'K': chars = ".\u104b"; break;
		    	case 'L': chars = "/?"; break;
		    	case 'M': chars = "@"; break;
		    	case 'N': chars = "-"; break;
		    	case 'O': chars = "\u104f\u1051"; break;
		    	case 'P': chars = "\u1016\u1007"; break;
		    	case 'Q': chars = "\u103a\u1039"; break;
		    	case 'R': chars = "\u103c\u1032"; break;
		    	case 'S': chars = "\u1001\u1003"; break;
		    	case 'T': chars = "\u102f\u1012"; break;
		    	case 'U': chars = "\u1038\u1002"; break;
		    	case 'V': chars = "="; break;
		    	case 'W': chars = "\u102b\u103d"; break;
		    	case 'X': chars = "-"; break;
		    	case 'Y': chars = "\u1030\u1013"; break;
		    	case 'Z': chars = "\u1050\u100e"; break;
		    	case 'a': chars = "\u1006\u1008"; break;
		    	case 'b': chars = "\u1031\u1017"; break;
		    	case 'c': chars = "\u1029\u102a"; break;
		    	case 'd': chars = "\u1014\u1023"; break;
		    	case 'e': chars = "\u1043\u100b"; break;
		    	case 'f': chars = "\u1019\u104e"; break;
		    	case 'g': chars = "\u1021\u1024"; break;
		    	case 'h': chars = "\u1015\u104c"; break;
		    	case 'i': chars = "\u1048*"; break;
		    	case 'j': chars = "\u1000\u1025"; break;
		    	case 'k': chars = "\u1004\u104d"; break;
		    	case 'l': chars = "\u101e\u103f"; break;
		    	case 'm': chars = "\u102d\u102e"; break;
		    	case 'n': chars = "\u103b\u103e"; break;
		    	case 'o': chars = "\u1049("; break;
		    	case 'p': chars = "\u1040)"; break;
		    	case 'q': chars = "\u1041\u100d"; break;
		    	case 'r': chars = "\u1044\u1053"; break;
		    	case 's': chars = "\u1010\u101d"; break;
		    	case 't': chars = "\u1045\u1054"; break;
		    	case 'u': chars = "\u1047\u101b"; break;
		    	case 'v': chars = "\u104f\u1051"; break;
		    	case 'w': chars = "\u1042\u1052"; break;
		    	case 'x': chars = "\u101f\u1027"; break;
		    	case 'y': chars = "\u1046\u1055"; break;
		    	case 'z': chars = "\u1005\u100f"; break;
		    }
		    
		    if (chars != null) {
		        // The label is cleared so the keyboard view draws the icon drawable in its place.
		        label = null;
		        if (chars.length() == 1) {
		            codes = new int[] { chars.charAt(0) };
		            icon = new SpecialKeyDrawable(this, typeface, chars.substring(0, 1), "", width, height);
		        } else if (chars.length() >= 2) {
		        	
		            // For example, 'B' maps to a single character, so it gets one code and an
		            // empty upper text. 'A' maps to two characters, so it gets two codes and its
		            // second character is drawn small in the corner.
		            codes = new int[] { chars.charAt(0), chars.charAt(1) };
		            icon = new SpecialKeyDrawable(this, typeface, chars.substring(0, 1), chars.substring(1, 2), width, height);
		        } else {
		            codes = new int[] { };
		            icon = new SpecialKeyDrawable(this, typeface, "","", width, height);
		        }
		        return;
		    } 
		    
		    	// Unmapped keys: text-only keys are redrawn with the default typeface, and keys
		    	// with an XML icon have that icon wrapped.
		    	if (icon == null) {
		    		String lab = "";
			    	if (codes.length > 0) {
			    		lab = label.toString();
			    	}
		    		label = null;
		    		icon = new DefaultKeyDrawable(this, lab, width, height);
		    	} else {
		    		label = null;
		    		icon = new IconDrawable(this, icon, width, height);
		    	}

		}
	
		
		@Override  
		public boolean isInside(int x,int y){  
		    // For the cancel key the touch point is tested 10 pixels higher. With a key spanning y
		    // 0 to 50, a touch at y 55 is tested as 45 and counts as inside.
		    return super.isInside(x,codes[0]==KEYCODE_CANCEL?y-10:y);  
		}  
		
		
		
		@Override
		public void onReleased(boolean inside) {
		    super.onReleased(inside);
		}
		
	}
	
	/**
	 * Draws a large main character centred low on the key and a smaller secondary character in the
	 * upper right, recolouring both when the owning key is pressed.
	 */
	class SpecialKeyDrawable extends Drawable {
		private final String textMain;
		private final String textUpper;
		private final Paint  paintMain;
		private final Paint  paintUpper;
		private FontMetrics  fmMain;
		private FontMetrics  fmUpper;
		private final LatinKey latinKey;
		
		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeface);
			paintUpper = new Paint(paintMain);
			
 			int width1 = width, height1 = height;
			// Sizes are fractions of the key height. A 100-pixel key gives a 38-pixel main text
			// and a 25-pixel upper text.
			paintMain.setTextSize(height1 * 0.38f);
			paintUpper.setTextSize(height1 * 0.25f);
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			this.setBounds(bounds);
			
			fmMain = paintMain.getFontMetrics();
			fmUpper = paintUpper.getFontMetrics();
		}
		
		@Override
		public int getIntrinsicWidth() {
			return this.getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return this.getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			// Colours are chosen on every draw from the key's pressed state, so the same drawable
			// serves both states.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			}else{
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xff06A8E1);
			}
			Rect b = this.getBounds();
			// With height 100, integer division gives 100*5/7 = 71. Subtracting half of ascent
			// plus descent (ascent is negative) centres the glyphs vertically around y 71.
			float y = b.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, b.width() / 2, y, paintMain);
			// Upper text is centred around a fifth of the height and three quarters of the width,
			// e.g. y 20 and x 60 on an 80-by-100 key.
			y = b.height() / 5 - (fmUpper.ascent + fmUpper.descent) / 2;
			canvas.drawText(textUpper, b.width() * 3 / 4, y, paintUpper);
		}
		
		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}
		
		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
	}
	
	/**
	 * Draws a key's original label centred in the default typeface, white when pressed and black
	 * otherwise.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final String textMain;
		private final Paint  paintMain;
		private FontMetrics  fmMain;
		private final LatinKey latinKey;
		
		public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);		
			
			// Multi-character labels are sized from the smaller side of the key, so a wide label
			// on a short, wide key uses the height, and on a tall, narrow key uses the width.
			if (textMain.length() > 1) {
				paintMain.setTextSize(Math.min(width, height) * 0.2f);
			} else {
				paintMain.setTextSize(height * 0.2f);
			}
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			this.setBounds(bounds);
			
			fmMain = paintMain.getFontMetrics();
		}
		
		@Override
		public int getIntrinsicWidth() {
			return this.getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return this.getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
			}else{
				paintMain.setColor(Color.BLACK);
			}
			final Rect b = this.getBounds();			
			// The same vertical centring as the special drawable, but around half the height.
			float y = b.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, b.width() / 2, y, paintMain);
		}
		
		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}
		
		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
	}
	
	/**
	 * Wraps the key's XML icon so it can stand in as the key's drawable. It delegates size,
	 * drawing, alpha and colour filter to the wrapped icon and ignores the pressed state.
	 */
	class IconDrawable extends Drawable {
		private final Drawable drawable;
		private final LatinKey latinKey;
		
		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
			// The bounds are copied from the wrapped icon rather than from the width and height
			// passed in.
			this.setBounds(drawable.getBounds());
		}
		
		@Override
		public int getIntrinsicWidth() {
			return drawable.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return drawable.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}
		
		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
		
		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}
		@Override
		public void setColorFilter(ColorFilter cf) {
			drawable.setColorFilter(cf);
		}
		
	}

}
