/*
 * Builds an Android soft keyboard whose keys show a main character with a second character drawn
 * above it, using a typeface loaded from the app's assets. While the parent Keyboard parses its
 * XML layout, each key comes through createKeyFromXml as a LatinKey. That key looks up its first
 * code in a fixed table, rewrites its codes and swaps its label for a drawable that paints the
 * text itself. The key with code 10 is remembered so setImeOptions can later relabel it or give it
 * an icon for the editor's action. The static typeface is shared by every key drawable and must be
 * loaded before the parent constructor runs.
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
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.eltefen.es.R;

/**
 * The Keyboard superclass constructor parses the layout and calls createKeyFromXml for each key,
 * so everything that method needs must exist before super returns.
 */
public class ThaiKeyboard extends Keyboard {
    /**
     * Shared by all SpecialKeyDrawable instances and replaced on every constructor call, so the
     * most recently created keyboard's asset wins.
     */
    private static Typeface sTypeface;
    /**
     * Assigned from inside the superclass constructor; it has no field initializer, so Java does
     * not reset it after super() returns. Stays null if the layout has no key with code 10.
     */
    private Keyboard.Key mEnterKey;

    /**
     * Runs initilize as the super argument so the typeface is loaded before the parent parses keys
     * that use it.
     */
    public ThaiKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }

    /**
     * Same ordering as the other constructor: the typeface loads first, then the parent builds
     * keys from the template and character list.
     */
    public ThaiKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns, int horizontalPadding) {
        super(initilize(context), layoutTemplateResId, characters, columns,
                horizontalPadding);
    }

    /**
     * Exists only to run a side effect inside a super(...) argument, where no statement may come
     * first; it hands back the same context unchanged.
     */
    private static Context initilize(Context context) {
        sTypeface = Typeface.createFromAsset(context.getAssets(),
                "typeface.ttf");
        return context;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        // Every parsed key becomes a LatinKey, so all of them get the table lookup and custom
        // drawing.
        Keyboard.Key key = new LatinKey(res, parent, x, y, parser);
        // Reads codes[0] without a length check; if several keys have code 10, the last one parsed
        // is kept.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Returns quietly when no key with code 10 was parsed, so calling it on such a layout has no
     * effect.
     */
    void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }

        // Masking with the no-enter-action flag as well as the action bits means an options value
        // with that flag set matches none of the action cases and falls to the default return
        // icon.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
        case EditorInfo.IME_ACTION_GO:
            // Clearing both icons lets the key draw its text label instead of an image.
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
            // The label is nulled so the icon alone is drawn.
            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
            mEnterKey.label = null;
            break;
        case EditorInfo.IME_ACTION_SEND:
            mEnterKey.iconPreview = null;
            mEnterKey.icon = null;
            mEnterKey.label = res.getText(R.string.label_send_key);
            break;
        // Covers none, done, unspecified and any flagged value: the key shows the return icon with
        // no label.
        default:
            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
            mEnterKey.label = null;
            break;
        }
    }

    /**
     * Inner (non-static) class, so isShifted below is the outer keyboard's state at the moment the
     * key is built during layout parsing.
     */
    class LatinKey extends Keyboard.Key {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys without codes, and keys built while the keyboard reports shifted, keep the
            // label and icon the parent parsed.
            if (codes != null) {
                if (codes.length > 0 && !isShifted()) {
                    // Main character followed by the character drawn above it
                    String chars = null;
                    // Only the first code picks the entry; cases absent from this table leave
                    // chars null. Some letters share the same string, so two keys can produce
                    // identical output.
                    switch (codes[0]) {
                    case 'A':
                        chars = "อฮ";
                        break;
                    case 'B':
                        chars = "ำฎ";
                        break;
                    case 'C':
                        chars = "\u0e46\u0e50";
                        break;
                    case 'D':
                        chars = "\u0e37\u0e4c";
                        break;
                    case 'E':
                        chars = "\u0e20\u0e53";
                        break;
                    case 'F':
                        chars = "\u0e17?";
                        break;
                    case 'G':
                        chars = "มฒ";
                        break;
                    case 'H':
                        chars = "ใฬ";
                        break;
                    case 'I':
                        chars = "\u0e15\u0e56";
                        break;
                    case 'J':
                        chars = "ฝฦ";
                        break;
                    case 'K':
                        chars = "_%";
                        break;
                    case 'L':
                        chars = "\u0e45+";
                        break;
                    case 'M':
                        chars = "ะธ";
                        break;
                    case 'N':
                        chars = "พฑ";
                        break;
                    case 'O':
                        chars = "\u0e08\u0e57";
                        break;
                    case 'P':
                        chars = "\u0e02\u0e58";
                        break;
                    case 'Q':
                        chars = "/\u0e51";
                        break;
                    case 'R':
                        chars = "\u0e16\u0e54";
                        break;
                    case 'S':
                        chars = "ิฺ";
                        break;
                    case 'T':
                        chars = "ุู";
                        break;
                    case 'U':
                        chars = "\u0e04\u0e55";
                        break;
                    case 'V':
                        chars = "ไ\"";
                        break;
                    case 'W':
                        chars = "-\u0e52";
                        break;
                    case 'X':
                        chars = "ฃฅ";
                        break;
                    case 'Y':
                        chars = "\u0e36\u0e3f";
                        break;
                    case 'Z':
                        chars = "\u0e0a\u0e59";
                        break;

                    case 'a':
                        chars = "บฐ";
                        break;
                    case 'b':
                        chars = "\u0e1c(";
                        break;
                    case 'c':
                        chars = "วซ";
                        break;
                    case 'd':
                        chars = "\u0e1f\u0e24";
                        break;
                    case 'e':
                        chars = "ำฎ";
                        break;
                    case 'f':
                        chars = "\u0e2b\u0e06";
                        break;
                    case 'g':
                        chars = "\u0e01\u0e0f";
                        break;
                    case 'h':
                        chars = "ดโ";
                        break;
                    case 'i':
                        chars = "\u0e23\u0e13";
                        break;
                    case 'j':
                        chars = "\u0e40\u0e0c";
                        break;
                    case 'k':
                        chars = "้็";
                        break;
                    case 'l':
                        chars = "่๋";
                        break;
                    case 'm':
                        chars = "\u0e41\u0e09";
                        break;
                    case 'n':
                        chars = "ป)";
                        break;
                    case 'o':
                        chars = "นฯ";
                        break;
                    case 'p':
                        chars = "ยญ";
                        break;
                    case 'q':
                        chars = "ๆ๐";
                        break;
                    case 'r':
                        chars = "พฑ";
                        break;
                    case 's':
                        chars = "ลม";
                        break;
                    case 't':
                        chars = "ะธ";
                        break;
                    case 'u':
                        chars = "\u0e35\u0e4a";
                        break;
                    case 'v':
                        chars = "งใ";
                        break;
                    case 'w':
                        chars = "ไ\"";
                        break;
                    case 'x':
                        chars = "สศ";
                        break;
                    case 'y':
                        chars = "\u0e31\u0e4d";
                        break;
                    case 'z':
                        chars = "าษ";
                        break;

                    case '.':
                        chars = ",.";
                        break;

                    default:
                        break;
                    }
                    // No table entry: the key keeps its text or icon but has it wrapped in a
                    // drawable of this file.
                    if (chars == null) {
                        // An icon wins over a label; the label is dropped so only the wrapped icon
                        // is drawn.
                        if (icon != null) {
                            label = null;
                            icon = new IconDrawable(this, icon, width, height);
                        } else {
                            // Starts empty, but then calls label.toString() whenever codes is
                            // non-empty, which is always true on this path because of the check
                            // above.
                            String lab = "";
                            if (codes.length > 0 ) {
                                lab = label.toString();
                            }
                            label = null;
                            // The label text is moved into the drawable and the label cleared, so
                            // the drawable does all the text painting.
                            icon = new DefaultKeyDrawable(this, lab, width, height);
                        }
                    } else {
                        // Cleared in every table case; the text now lives only in the
                        // SpecialKeyDrawable.
                        label = null;
                        // The first char becomes the main glyph and the second the upper one. For
                        // example, a key whose first code is '.' gets codes {',', '.'}, with ','
                        // drawn large below and '.' smaller above.
                        if (chars.length() == 1) {
                            codes = new int[] { chars.charAt(0) };
                            icon = new SpecialKeyDrawable(this, sTypeface,
                                    chars.substring(0, 1), "", width, height);
                        } else if (chars.length() >= 2) {
                            // Any characters after the second are ignored, both for codes and for
                            // drawing.
                            codes = new int[] { chars.charAt(0),
                                    chars.charAt(1) };
                            icon = new SpecialKeyDrawable(this, sTypeface,
                                    chars.substring(0, 1),
                                    chars.substring(1, 2), width, height);
                        } else {
                            codes = new int[] {};
                            icon = new SpecialKeyDrawable(this, sTypeface,
                                    "", "", width, height);
                        }
                    }
                }
            }
        }

        /**
         * For the cancel key the touch y is moved 10 pixels up before the bounds test, which moves
         * its hit area 10 pixels down. With a key spanning y 0 to 100, a touch at 105 tests as 95
         * and counts, while a touch at 5 tests as -5 and misses. This reads codes[0], so it relies
         * on the key having at least one code.
         */
        @Override
        public boolean isInside(int x, int y) {
            return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10
                    : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Wraps an existing key icon so the key draws it through this class. The width and height
     * arguments are not used.
     */
    class IconDrawable extends Drawable {
        private final LatinKey mKey;
        private final Drawable mDrawable;

        public IconDrawable(LatinKey key, Drawable drawable, int width,
                int height) {
            mKey = key;
            mDrawable = drawable;

            // Copies the wrapped drawable's current bounds, so where it draws depends on bounds
            // already set on it.
            setBounds(mDrawable.getBounds());
        }

        @Override
        public int getIntrinsicWidth() {
            return mDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mDrawable.getIntrinsicHeight();
        }

        @Override
        public void draw(Canvas canvas) {
            mDrawable.draw(canvas);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {
            mDrawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mDrawable.setColorFilter(cf);
        }
    }

    /**
     * Draws two strings centred across the key: the main one in the lower part and the upper one
     * near the top, each with its own paint and per-glyph vertical tweaks.
     */
    class SpecialKeyDrawable extends Drawable {
        private final LatinKey mKey;
        private final String textMain;
        private final String textUpper;
        private final Paint paintMain, paintUpper;
        private Paint.FontMetrics fmMain, fmUpper;

        public SpecialKeyDrawable(LatinKey key, Typeface typeface,
                String textMain, String textUpper, int width, int height) {
            mKey = key;
            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);

            // Copied before the sizes are set so both paints share antialias, fake bold, fill,
            // centre alignment and the typeface. For a key 160 px high, main text is 80 px and
            // upper text is 72 px.
            paintUpper = new Paint(paintMain);
            paintMain.setTextSize(0.5f * height);
            paintUpper.setTextSize(0.45f * height);

            // Bounds equal the key's own size with origin at zero, which the intrinsic size
            // methods then report.
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            setBounds(bounds);

            // Metrics are read once here. They stay valid because the text sizes are never changed
            // afterwards.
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

        /**
         * Colours are chosen on each draw from the key's pressed state, so the same drawable
         * reflects presses without being rebuilt.
         */
        @Override
        public void draw(Canvas canvas) {
            if (mKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = getBounds();
            float baseline = bounds.height() * 11 / 16
                    - (fmMain.ascent + fmMain.descent) / 2;

            // Tone marks and some vowels sit off the usual baseline
            if ("้".equals(textMain) || "่".equals(textMain)) {
                // Moves the listed main glyphs down by a tenth of the height, 16 px at a height of
                // 160. The next branch moves its glyphs up by the same amount.
                baseline += bounds.height() / 10;
            } else if ("_".equals(textMain) || "ุ".equals(textMain)) {
                baseline -= bounds.height() / 10;
            }
            canvas.drawText(textMain, bounds.width() / 2, baseline, paintMain);

            // Upper text is centred on a line one fifth down the key, 32 px at a height of 160,
            // before the per-glyph adjustments.
            baseline = bounds.height() / 5
                    - (fmUpper.ascent + fmUpper.descent) / 2;
            if ("\u0e4d".equals(textUpper) || "๊".equals(textUpper)
                    || "็".equals(textUpper) || "๋".equals(textUpper)
                    || "์".equals(textUpper)) {
                // These upper glyphs move down a fifth of the height, the next group a tenth, and
                // the last one up a tenth.
                baseline += bounds.height() / 5;
            } else if ("\"".equals(textUpper) || "\u0e42".equals(textUpper)
                    || "\u0e43".equals(textUpper)) {
                baseline += bounds.height() / 10;
            } else if ("ฺ".equals(textUpper)) {
                baseline -= bounds.height() / 10;
            }
            canvas.drawText(textUpper, bounds.width() / 2, baseline, paintUpper);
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
     * Draws a key's original label text centred in the key with the default typeface, for keys
     * that have no table entry and no icon.
     */
    class DefaultKeyDrawable extends Drawable {
        private final LatinKey mKey;
        private final String textMain;
        private final Paint paintMain;
        private Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey key, String textMain,
                int width, int height) {
            mKey = key;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Labels of two or more characters size from the smaller side so wide text fits. On a
            // 100 by 160 key that gives 30 px, while a one-character label gets 0.35 times 160,
            // which is 56 px.
            if (textMain.length() >= 2) {
                paintMain.setTextSize(0.3f * Math.min(width, height)); 
            } else {
                paintMain.setTextSize(0.35f * height);
            }

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            setBounds(bounds);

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

        /**
         * Same pressed and normal colour switch as the two-line drawable, but with a single paint.
         */
        @Override
        public void draw(Canvas canvas) {
            if (mKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }

            Rect bounds = getBounds();
            // Centres the text's vertical extent on the key's middle line, for example 80 + 15 =
            // 95 at a height of 160 with ascent -40 and descent 10.
            float baseline = bounds.height() / 2
                    - (fmMain.ascent + fmMain.descent) / 2;

            canvas.drawText(textMain, bounds.width() / 2, baseline, paintMain);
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
}
