/*
 * Builds an Android soft keyboard from an XML layout and, for most keys, replaces the label with a
 * drawable that renders Bengali text, mostly in a font loaded from the app's assets. Each
 * constructor loads that font into a shared static field before the superclass parses the layout.
 * Parsing calls createKeyFromXml, which builds a LatinKey whose constructor reads the font.
 * LatinKey remaps a key's codes by its first layout code, then gives the key a two-glyph or
 * one-glyph face, a plain default-font label, or a wrapper around its existing icon. getReplaced
 * turns Bengali strings into the glyph strings drawn with the asset font, and setImeOptions later
 * relabels the key that parsing recorded.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.eltefen.es.R;

public class BanglaKeyboard extends Keyboard
{

    /**
     * Set during layout parsing to the last key whose first code is 10. It stays null when the
     * layout has no such key, which makes setImeOptions return without doing anything.
     */
    private Key mEnterKey;
    /**
     * Static, so all instances share it and every constructor call reassigns it. Drawables already
     * built keep the Typeface reference they were given.
     */
    private static Typeface typeface;


    /**
     * Runs as an argument expression of super(...), so the font is loaded before Keyboard's
     * constructor parses the layout and creates keys that read typeface. It returns its argument
     * so it can sit inline in the super call. Typeface.createFromAsset throws if the asset cannot
     * be loaded, which aborts construction.
     */
    private static Context initilize(Context context)
    {
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }


    /**
     * Keys come from the XML layout, and each one passes through createKeyFromXml.
     */
    public BanglaKeyboard(Context context, int xmlLayoutResId)
    {
        super(initilize(context), xmlLayoutResId);
    }


    /**
     * Loads the font before the superclass builds its keys, as the other constructor does.
     */
    public BanglaKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding)
    {
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }


    /**
     * Called by Keyboard for every key element in the layout, returning a LatinKey so that its
     * remapping applies. The check reads codes after that remapping; code 10 is not among the
     * remapped codes, so it survives and marks the key that setImeOptions relabels.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser)
    {
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10)
        {
            mEnterKey = key;
        }
        return key;
    }


    /**
     * This looks at the ime options given by the current editor, to set the appropriate label on the keyboard's enter key (if it has one).
     */
    void setImeOptions(Resources res, int options)
    {
        if (mEnterKey == null)
        {
            return;
        }

        // The mask keeps the action bits plus the no-enter-action flag. When that flag is set, the
        // value matches no action case, so for example IME_ACTION_GO combined with
        // IME_FLAG_NO_ENTER_ACTION falls to the default return icon.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION))
        {
        // The text-label cases set icon and iconPreview to null, so only the label remains for the
        // view to draw.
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
        // The icon cases set label to null and leave iconPreview as it was.
        case EditorInfo.IME_ACTION_SEARCH:
            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
            mEnterKey.label = null;
            break;
        case EditorInfo.IME_ACTION_SEND:
            mEnterKey.iconPreview = null;
            mEnterKey.icon = null;
            mEnterKey.label = res.getText(R.string.label_send_key);
            break;
        // Reached for DONE, PREVIOUS, NONE, UNSPECIFIED and any value carrying the no-enter-action
        // flag; all of them get the return icon.
        default:
            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
            mEnterKey.label = null;
            break;
        }
    }


    /**
     * Maps Bengali text to the glyph codes used by the bundled legacy font.
     */
    private String getReplaced(String input)
    {
        // Compares the whole input against each listed Bengali string and returns the glyph string
        // of the match. Input matching none is returned unchanged, and null is returned as null
        // because every equals test fails.
        String ret = input;
        try
        {
            // Each test is exact equality, so branch order does not change the result.
            // Multi-character inputs such as this conjunct map to one glyph string rather than
            // being split into their parts.
            if ("ক্ষ".equals(input))
            {
                ret = "¶";
            }

            else if ("জ্ঞ".equals(input))
            {
                ret = "Á";
            }

            else if ("ো".equals(input))
            {
                // The two-part vowel signs map to two glyph strings joined by a space. These are
                // the same strings that ে and া, or ে and ৗ, map to further down.
                ret = "‡ v";
            }

            else if ("ৌ".equals(input))
            {
                ret = "‡ Š";
            }

            else if ("র্".equals(input))
            {
                ret = "©";
            }

            else if ("্র".equals(input))
            {
                ret = "«";
            }

            else if ("্য".equals(input))
            {
                ret = "¨";
            }

            else if ("্".equals(input))
            {
                ret = "&";
            }

            else if ("আ".equals(input))
            {
                // Independent vowels and consonants follow, each mapped to a one-character glyph
                // string, apart from আ, which maps to two characters.
                ret = "Av";
            }

            else if ("অ".equals(input))
            {
                ret = "A";
            }

            else if ("ই".equals(input))
            {
                ret = "B";
            }

            else if ("ঈ".equals(input))
            {
                ret = "C";
            }

            else if ("উ".equals(input))
            {
                ret = "D";
            }

            else if ("ঊ".equals(input))
            {
                ret = "E";
            }

            else if ("ঋ".equals(input))
            {
                ret = "F";
            }

            else if ("এ".equals(input))
            {
                ret = "G";
            }

            else if ("ঐ".equals(input))
            {
                ret = "H";
            }

            else if ("ও".equals(input))
            {
                ret = "I";
            }

            else if ("ঔ".equals(input))
            {
                ret = "J";
            }

            else if ("ক".equals(input))
            {
                ret = "K";
            }

            else if ("খ".equals(input))
            {
                ret = "L";
            }

            else if ("গ".equals(input))
            {
                ret = "M";
            }

            else if ("ঘ".equals(input))
            {
                ret = "N";
            }

            else if ("ঙ".equals(input))
            {
                ret = "O";
            }

            else if ("চ".equals(input))
            {
                ret = "P";
            }

            else if ("ছ".equals(input))
            {
                ret = "Q";
            }

            else if ("জ".equals(input))
            {
                ret = "R";
            }

            else if ("ঝ".equals(input))
            {
                ret = "S";
            }

            else if ("ঞ".equals(input))
            {
                ret = "T";
            }

            else if ("ট".equals(input))
            {
                ret = "U";
            }

            else if ("ঠ".equals(input))
            {
                ret = "V";
            }

            else if ("ড".equals(input))
            {
                ret = "W";
            }

            else if ("ঢ".equals(input))
            {
                ret = "X";
            }

            else if ("ণ".equals(input))
            {
                ret = "Y";
            }

            else if ("ত".equals(input))
            {
                ret = "Z";
            }

            else if ("থ".equals(input))
            {
                ret = "_";
            }

            else if ("দ".equals(input))
            {
                ret = "`";
            }

            else if ("ধ".equals(input))
            {
                ret = "a";
            }

            else if ("ন".equals(input))
            {
                ret = "b";
            }

            else if ("প".equals(input))
            {
                ret = "c";
            }

            else if ("ফ".equals(input))
            {
                ret = "d";
            }

            else if ("ব".equals(input))
            {
                ret = "e";
            }

            else if ("ভ".equals(input))
            {
                ret = "f";
            }

            else if ("ম".equals(input))
            {
                ret = "g";
            }

            else if ("য".equals(input))
            {
                ret = "h";
            }

            else if ("র".equals(input))
            {
                ret = "i";
            }

            else if ("ল".equals(input))
            {
                ret = "j";
            }

            else if ("শ".equals(input))
            {
                ret = "k";
            }

            else if ("ষ".equals(input))
            {
                ret = "l";
            }

            else if ("স".equals(input))
            {
                ret = "m";
            }

            else if ("হ".equals(input))
            {
                ret = "n";
            }

            else if ("\u09dc".equals(input))
            {
                ret = "o";
            }

            else if ("\u09dd".equals(input))
            {
                ret = "p";
            }

            else if ("\u09df".equals(input))
            {
                ret = "q";
            }

            else if ("ৎ".equals(input))
            {
                ret = "r";
            }


            else if ("০".equals(input))
            {
                ret = "0";
            }

            else if ("১".equals(input))
            {
                ret = "1";
            }

            else if ("২".equals(input))
            {
                ret = "2";
            }

            else if ("৩".equals(input))
            {
                ret = "3";
            }

            else if ("৪".equals(input))
            {
                ret = "4";
            }

            else if ("৫".equals(input))
            {
                ret = "5";
            }

            else if ("৬".equals(input))
            {
                ret = "6";
            }

            else if ("৭".equals(input))
            {
                ret = "7";
            }

            else if ("৮".equals(input))
            {
                ret = "8";
            }

            else if ("৯".equals(input))
            {
                ret = "9";
            }



            else if ("া".equals(input))
            {
                ret = "v";
            }

            else if ("ি".equals(input))
            {
                ret = "w";
            }

            else if ("ী".equals(input))
            {
                ret = "x";
            }

            else if ("ু".equals(input))
            {
                ret = "y";
            }

            else if ("ূ".equals(input))
            {
                ret = "~";
            }

            else if ("ৃ".equals(input))
            {
                ret = "…";
            }

            else if ("ে".equals(input))
            {
                ret = "‡";
            }

            else if ("ৈ".equals(input))
            {
                ret = "‰";
            }

            else if ("ৗ".equals(input))
            {
                ret = "Š";
            }

            else if ("ং".equals(input))
            {
                ret = "s";
            }

            else if ("ঃ".equals(input))
            {
                ret = "t";
            }

            else if ("ঁ".equals(input))
            {
                ret = "u";
            }

        }
        catch (Exception e)
        {
            // On an exception the stack trace is printed and ret is returned, still holding the
            // input.
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * A Key whose constructor replaces the XML label with a drawable and, for the listed layout
     * codes, replaces codes with Bengali characters or custom codes.
     */
    class LatinKey extends Keyboard.Key
    {

        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser)
        {
            super(res, parent, x, y, parser);
            // Remapping happens only for keys that have at least one code and are not shifted at
            // construction. Other keys keep their XML label, codes and icon.
            if (codes != null && codes.length > 0 && !isShifted())
            {
                // Holds one or two Bengali characters for the key. It stays null in the
                // custom-code and default branches, which set codes and icon themselves.
                String chars = null;
                // The first layout code selects the face. A one-character chars gives the key that
                // single code, and a two-character chars gives it both characters as codes,
                // drawing the first large and the second small.
                switch (codes[0])
                {
                case 46:
                    chars = "সহ";
                    break;
                case 65:
                    chars = "\u09dc";
                    break;
                case 66:
                    chars = "ময";
                    break;
                // This case and cases 75, 76, 88 and 90 give the key one custom code instead of a
                // character and show the glyph string getReplaced returns for a Bengali sequence.
                // Label is cleared so the icon is what the key shows.
                case 67:
                    label = null;
                    codes = new int[] {
                        0xfff2
                    };
                    icon = new SpecialKeyDrawable(this, typeface, getReplaced("র্"), "", width, height);
                    break;
                case 68:
                    chars = "\u09df";
                    break;
                case 69:
                    chars = "২";
                    break;
                case 70:
                    chars = "ৎ";
                    break;
                case 71:
                    chars = "ং";
                    break;
                case 72:
                    chars = "ঃ";
                    break;
                case 73:
                    chars = "৭";
                    break;
                case 74:
                    chars = "ঁ";
                    break;
                case 75:
                    label = null;
                    codes = new int[] {
                        0xfffb
                    };
                    icon = new SpecialKeyDrawable(this, typeface, getReplaced("ক্ষ"), "", width, height);
                    break;
                case 76:
                    label = null;
                    codes = new int[] {
                        0xfffc
                    };
                    icon = new SpecialKeyDrawable(this, typeface, getReplaced("জ্ঞ"), "", width, height);
                    break;
                case 77:
                    chars = "শষ";
                    break;
                case 78:
                    chars = "রল";
                    break;
                case 79:
                    chars = "৮";
                    break;
                case 80:
                    chars = "৯";
                    break;
                case 81:
                    chars = "০";
                    break;
                case 82:
                    chars = "৩";
                    break;
                case 83:
                    chars = "\u09dd";
                    break;
                case 84:
                    chars = "৪";
                    break;
                case 85:
                    chars = "৬";
                    break;
                case 86:
                    chars = "্";
                    break;
                case 87:
                    chars = "১";
                    break;
                case 88:
                    label = null;
                    codes = new int[] {
                        0xfff1
                    };
                    icon = new SpecialKeyDrawable(this, typeface, getReplaced("্য"), "", width, height);
                    break;
                case 89:
                    chars = "৫";
                    break;
                case 90:
                    label = null;
                    codes = new int[] {
                        0xfff0
                    };
                    icon = new SpecialKeyDrawable(this, typeface, getReplaced("্র"), "", width, height);
                    break;
                case 97:
                    chars = "ৌঔ";
                    break;
                case 98:
                    chars = "ময";
                    break;
                case 99:
                    chars = "পফ";
                    break;
                case 100:
                    chars = "গঘ";
                    break;
                case 101:
                    chars = "িই";
                    break;
                case 102:
                    chars = "ঙচ";
                    break;
                case 103:
                    chars = "ছজ";
                    break;
                case 104:
                    chars = "ঝঞ";
                    break;
                case 105:
                    chars = "েএ";
                    break;
                case 106:
                    chars = "টঠ";
                    break;
                case 107:
                    chars = "ডঢ";
                    break;
                case 108:
                    chars = "ণত";
                    break;
                case 109:
                    chars = "শষ";
                    break;
                case 110:
                    chars = "রল";
                    break;
                case 111:
                    chars = "ৈঐ";
                    break;
                case 112:
                    chars = "োও";
                    break;
                case 113:
                    chars = "্অ";
                    break;
                case 114:
                    chars = "ীঈ";
                    break;
                case 115:
                    chars = "কখ";
                    break;
                case 116:
                    chars = "ুউ";
                    break;
                case 117:
                    chars = "ৃঋ";
                    break;
                case 118:
                    chars = "বভ";
                    break;
                case 119:
                    chars = "াআ";
                    break;
                case 120:
                    chars = "ধন";
                    break;
                case 121:
                    chars = "ূঊ";
                    break;
                case 122:
                    chars = "থদ";
                    break;
                // Keys with no listed code keep their codes. A key without an icon gets its XML
                // label text drawn in the default font, and a key with an icon gets that icon
                // wrapped in IconDrawable. Label is cleared in both branches so only the new icon
                // remains.
                default:
                    if (icon == null)
                    {
                        String lab1 = "";
                        if (codes.length > 0)
                        {
                            lab1 = this.label.toString();
                        }
                        label = null;
                        icon = new DefaultKeyDrawable(this, lab1, width, height);

                    }
                    else
                    {
                        label = null;
                        icon = new IconDrawable(this, icon, width, height);
                    }
                    break;
                }
                // Worked example: code 115 yields "কখ", so codes becomes both characters. The face
                // then draws getReplaced of ক large in the centre and getReplaced of খ small at
                // the upper right.
                if (chars != null)
                {
                    label = null;
                    if (chars.length() == 1)
                    {
                        codes = new int[] {
                            chars.charAt(0)
                        };
                        // With one character there is no upper text, so the glyph is drawn
                        // centred. For example, code 86 sets codes to ্ and shows
                        // getReplaced("্"), which is "&".
                        icon = new SpecialKeyDrawable(this, typeface, getReplaced(chars.substring(0, 1)), "", width, height);
                    }
                    else if (chars.length() >= 2)
                    {
                        codes = new int[] {
                            chars.charAt(0), chars.charAt(1)
                        };
                        icon = new SpecialKeyDrawable(
                            this,
                            typeface,
                            getReplaced(chars.substring(0, 1)),
                            getReplaced(chars.substring(1, 2)),
                            width,
                            height);
                    }
                    else
                    {
                        codes = new int[0];
                        icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                    }
                }
            }
        }


        /**
         * For a key whose first code is -3 (Keyboard.KEYCODE_CANCEL), the touch is tested 10
         * pixels higher than it landed, so the hit region moves down by 10 pixels. A touch 5
         * pixels below such a key's bottom edge is tested as 5 pixels inside it.
         */
        @Override
        public boolean isInside(int x, int y)
        {
            return super.isInside(x, codes[0] == -3 ? y - 10 : y);
        }


        @Override
        public void onReleased(boolean inside)
        {
            super.onReleased(inside);
        }
    }

    /**
     * Wraps an existing key icon and forwards size, drawing, alpha and colour filter to it.
     */
    class IconDrawable extends Drawable
    {

        private final LatinKey latinKey;
        private final Drawable drawable;


        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height)
        {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // draw delegates to the wrapped drawable, which uses its own bounds. The bounds copied
            // here only serve this wrapper's getBounds.
            setBounds(drawable.getBounds());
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
        public void draw(Canvas canvas)
        {
            drawable.draw(canvas);
        }


        @Override
        public int getOpacity()
        {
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

    /**
     * Draws the key's original label text in the default typeface, centred, in black, or in white
     * while the key is pressed.
     */
    class DefaultKeyDrawable extends Drawable
    {

        private final LatinKey latinKey;
        private final String textMain;
        private final Paint paintMain;
        private FontMetrics fmMain;


        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height)
        {
            this.latinKey = latinKey;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);

            // Labels longer than one character are sized from the smaller key dimension. An 80 by
            // 120 key gets 80 × 0.3 = 24 for a multi-character label and 120 × 0.35 = 42 for a
            // single character.
            if (textMain.length() > 1)
            {
                paintMain.setTextSize(Math.min(width, height) * 0.3f);
            }
            else
            {
                paintMain.setTextSize(height * 0.35f);
            }

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            setBounds(bounds);

            // Metrics are read once, after the text size is fixed, and draw uses them every time.
            // A later size change would need them read again.
            fmMain = paintMain.getFontMetrics();
        }


        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }


        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }


        @Override
        public void draw(Canvas canvas)
        {
            // The colour is chosen on each draw from the key's pressed state, so it changes only
            // when the key is redrawn.
            if (latinKey.pressed)
            {
                paintMain.setColor(Color.WHITE);
            }
            else
            {
                paintMain.setColor(Color.BLACK);
            }

            Rect b = getBounds();

            // ascent is negative and descent positive, so subtracting their half-sum puts the
            // text's vertical middle at the middle of the bounds. b.height() / 2 is integer
            // division, so an odd height rounds down.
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
        public int getOpacity()
        {
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * Draws a key face in the given typeface with a main glyph string and an optional upper glyph
     * string. When the upper string is empty, the main string is centred.
     */
    class SpecialKeyDrawable extends Drawable
    {

        private final LatinKey latinKey;
        private final String textMain, textUpper;
        private final Paint paintMain, paintUpper;
        private FontMetrics fmMain, fmUpper;


        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String text, int width, int height)
        {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = text;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);

            // The upper paint is copied after the shared settings, so it inherits anti-aliasing,
            // bold, alignment and typeface, and only its size differs. A 100-pixel-high key gets
            // 50 for the main text and 30 for the upper text.
            paintUpper = new Paint(paintMain);

            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.3f);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);

            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }


        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }


        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }


        @Override
        public void draw(Canvas canvas)
        {

            // A pressed key shows white main text with blue upper text. Otherwise the main text is
            // black and the upper text uses a fixed ARGB colour.
            if (latinKey.pressed)
            {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            }
            else
            {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }


            Rect b = getBounds();

            // With no upper text, the main glyph is vertically centred using the same formula as
            // DefaultKeyDrawable.
            if (textUpper.length() == 0)
            {
                float y = (b.height() - (fmMain.ascent + fmMain.descent)) / 2;
                canvas.drawText(textMain, b.width() / 2, y, paintMain);
            }
            else
            {
                // With upper text, the main glyph's middle drops to five eighths of the height,
                // leaving room above it. Integer arithmetic gives 75 for a 120-pixel key.
                float y = b.height() * 5 / 8 - (fmMain.ascent + fmMain.descent) / 2;
                // These four strings are what getReplaced returns for ্, ু, ূ and ৃ. They sit at
                // five ninths instead, so a 120-pixel key uses 66 (600 / 9 rounded down) rather
                // than 75.
                if (textMain.equals("&") || textMain.equals("y") || textMain.equals("~") || textMain.equals("…"))
                {
                    y = b.height() * 5 / 9 - (fmMain.ascent + fmMain.descent) / 2;
                }
                canvas.drawText(textMain, b.width() / 2, y, paintMain);

                // The upper glyph is centred at a quarter of the height and three quarters of the
                // width. On a key 100 wide and 120 high, its middle sits at x 75, y 30.
                y = b.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2;
                canvas.drawText(textUpper, b.width() * 3 / 4, y, paintUpper);
            }
        }


        /**
         * Only the main paint follows setAlpha and setColorFilter; the upper paint keeps its own
         * settings.
         */
        @Override
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }


        @Override
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }


        @Override
        public int getOpacity()
        {
            return PixelFormat.OPAQUE;
        }
    }

}
