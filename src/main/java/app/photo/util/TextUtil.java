/*
 * Renders a text layer's state onto an Android Canvas in one of three layouts and returns the area
 * drawn: straight multi-line text, letters stacked vertically, or letters laid along an elliptical
 * arc. drawTextLayer picks the layout from the text style. Straight text goes drawTextLayer →
 * drawLines → drawLine, and drawLine calls drawEmojiGlyph for each emoji. Curved text goes through
 * drawCurvedText, which walks emoji and text segments and places each one with pointOnCurve and
 * drawCurvedLetter. Straight text, and curved text that is flipped horizontally, is first drawn
 * onto a throwaway Canvas to get its bounds and then drawn for real. Emoji bitmaps are cached per
 * state by getEmojiBitmap.
 */
package app.photo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.fonts.utils.FontCacheHelper;
import br.com.jalsavex.photo.text.uiview.ColorPallete;
import br.com.jalsavex.photo.text.viewmodel.EmojiLayer;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.ParceablePointF;
import br.com.jalsavex.photo.text.viewmodel.ParceableRectF;
import br.com.jalsavex.photo.text.viewmodel.TextLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextUtil {

	// What replaceEmojis puts in an emoji's place when measuring curved text.
	private static final String EMOJI_PLACEHOLDER = "T";

	/**
	 * Returns the path's bounds widened on the right by emojisTotal * (int) (emojiSize * 1.3),
	 * where emojiSize is the height of the first emoji bitmap found. With two emojis of height 40
	 * the right edge grows by 2 * 52 = 104 px. Unlike replaceEmojis, the index is not moved past a
	 * match, so every two-char window is tested. Without emojis the plain path bounds come back.
	 */
	private static RectF emojiBounds(
			Context context,
			TextLayerState state,
			String text,
			Path path
	) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		Integer emojiSize = null;
		int emojisTotal = 0;
		for (int i=0; i<text.length(); i++) {
			boolean invalidIndex = false;
			// The last index has no following char, so it is skipped to keep substring(i, i+2) in
			// range; text of one char is never tested.
			if (i== text.length()-1) {
				invalidIndex = true;
			}
			if (invalidIndex == false) {
				String emoji = text.substring(i, i+2);
				boolean isEmoji = EmojiCatalog.isEmojiSequence(context, emoji);
				if (isEmoji) {
					if (emojiSize == null) {
						// Only the first emoji's height is read, and reading it through
						// getEmojiBitmap also fills the state's emoji cache.
						emojiSize = getEmojiBitmap(context, state, emoji).getHeight();
					}
				}
				if (isEmoji) {
					emojisTotal++;
				}
			}
		}
		if (emojiSize != null) {
			RectF rect = new RectF(
					bounds.left,
					bounds.top,
					bounds.right + (emojisTotal * (int) (emojiSize * 1.3)),
					bounds.bottom
			);
			return rect;
		} else {
			return bounds;
		}
	}

	public static boolean isMultiline(String text) {
		// split drops trailing empty strings, so "a\n" counts as one line and returns false, while
		// "\na" counts as two.
		String[] lines = text.split("\n");
		return lines.length > 1;
	}

	public static void copyStateProperties(
		Activity activity,
		TextLayerState to,
		TextLayerState from
	) {
		// The background colour, alpha, width and height are copied only when the source has a
		// non-default background, so a default source leaves the target's background as it was.
		if (! from.isDefaultBackgroundColor()) {
			to.setBackGroundColor(from.getBackGroundColor());
			to.setBackgroundAlpha(from.getBackgroundAlpha());
			to.setBackgroundWidth(from.getBackgroundWidth());
			to.setBackgroundHeight(from.getBackgroundHeight());
		}
		System.out.println("TextUtil.copyStateProperties PASSO 1");
		// A palette wins over a single text colour, and only one of the two is copied.
		if (from.getColorPallete() != null) {
			to.setColorPallete(from.getColorPallete());
		} else {
			to.setTextColor(from.getTextColor());
		}
		to.setStrokeColor(from.getStrokeColor());
		to.setStrokeWidth(from.getStrokeWidth());
		to.setBold(from.isBold());
		to.setItalic(from.isItalic());

		// The typeface is reloaded from the source's font name, so a default or failed font name
		// gives the target a null typeface together with that name.
		to.setTypeface(
			loadTypeface(
				activity,
				from.getFontSourceName()
			),
			from.getFontSourceName()
		);

		System.out.println("TextUtil.copyStateProperties PASSO 8");
	}

	public static EmojiLayer createEmojiLayer(
			Context context,
			EmojiState state
	) {
		EmojiLayer view = new EmojiLayer(context);
		view.setState(state);
		return view;
	}

	public static TextLayer createTextLayer(
		Context context,
		TextLayerState state
	) {
		TextLayer view = new TextLayer(context);
		view.setState(state);
		return view;
	}

	/**
	 * Builds the fill outline of the whole text with its baseline starting at (x, y).
	 */
	public static Path getTextPath(
		Resources resources,
		TextLayerState state,
		float x, float y
	) {
		String text = state.getText();
		Paint paint = createTextPaint(resources, Paint.Style.FILL, state);
		Path path = new Path();
		paint.getTextPath(text, 0, text.length(), x, y, path);
		return path;
	}

	/**
	 * The text size is converted from sp to pixels, and the bold and italic flags are combined
	 * into a single Typeface style. Letter spacing is left at the paint default for vertical text,
	 * because drawVerticalText spaces its glyphs itself.
	 */
	public static TextPaint createTextPaint(
		Resources resources, 
		Paint.Style style,
		TextLayerState state
	) {
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(DisplayUtil.spToPx(resources, state.getTextSize()));
		paint.setColor(state.getTextColor());
		paint.setStyle(style);
		int typefaceStyle = Typeface.NORMAL;
		if (state.isBold() && state.isItalic()) {
			typefaceStyle = Typeface.BOLD_ITALIC;
		} else if (state.isBold()) {
			typefaceStyle = Typeface.BOLD;
		} else if (state.isItalic()) {
			typefaceStyle = Typeface.ITALIC;
		}
		paint.setTypeface(Typeface.create(state.getTypeface(), typefaceStyle));
		if (state.getTextStyle() != TEXT_STYLE.VERTICAL) {
			paint.setLetterSpacing(state.getSpaceBetweenLetters());
		}
		return paint;
	}


	/**
	 * Draws one glyph at the point on the ellipse given by theta. The glyph box has its bottom
	 * edge on that point and the height of the whole text. The canvas is rotated about the point
	 * (theta - 90, or 270 + theta plus a 180° turn about the glyph when flipped) so the glyph
	 * follows the curve. The box before rotation is merged into rect.
	 */
	private static void drawCurvedLetter(
			Canvas canvas,
			TextPaint paint,
			TextPaint stroke_paint,
			TextLayerState state,
			ColorPallete colorPallete,
			PointF offset,
			RectF parentBounds,
			float theta,
			float curvedPosition,
			float letterWidth,
			int letterIndex,
			int emojiXOffset,
			String currentChar,
			RectF rect
	) {
		// curvedPosition is the radius from drawCurvedText, and the horizontal and vertical curve
		// factors scale it into the ellipse's two semi-axes.
		PointF midPoint = pointOnCurve(
			offset.x,
			offset.y,
			theta,
				state.getHorizontalCurve()*curvedPosition,
			state.getVerticalCurve()*curvedPosition

		);
		System.out.println("TextUtil.drawCurvedLetter charW " + letterWidth + " " + currentChar);
		RectF bounds = new RectF();
		// A non-zero emojiXOffset moves the left edge to midPoint.x + emojiXOffset instead of
		// centring the glyph. It is set for the letter right after an emoji only.
		bounds.left = midPoint.x - (emojiXOffset == 0 ? (float) letterWidth/2 : emojiXOffset * -1);
		bounds.top = midPoint.y - parentBounds.height();
		bounds.right = midPoint.x + (float) letterWidth/2;
		bounds.bottom = midPoint.y;

		int textColor = state.getTextColor();
		if (colorPallete != null) {
			ArrayList<Integer> colors = colorPallete.colors;
			// letterIndex counts emoji segments as well, so with three colours the letter right
			// after a leading emoji has index 1 and takes the second colour.
			textColor = colors.get(letterIndex % colors.size());
		}

		paint.setColor(textColor);
		Path path = new Path();
		// Only the first char of currentChar is turned into the path.
		paint.getTextPath(
			currentChar,
			0, 1, bounds.left,
			bounds.bottom,
			path
		);
		// save and restore keep this glyph's rotations off every later draw on the canvas.
		canvas.save();
		if (state.isFlipedCurve()) {
			canvas.rotate(270 + theta, midPoint.x, midPoint.y);
			RectF bounds_flip = new RectF();
			path.computeBounds(bounds_flip, true);
			canvas.rotate(180, bounds_flip.centerX(), bounds_flip.centerY());
		} else {
			canvas.rotate(-90 + theta, midPoint.x, midPoint.y);
		}

		// -256 (yellow) is treated as "no stroke"
		if (state.getStrokeColor() != null && state.getStrokeColor().intValue() != TextLayerState.TRANSPARENTE) {
			if ((state.getStrokeWidth() > 0)) {
				canvas.drawPath(path, stroke_paint);
			}
		}
		// The fill is drawn after the stroke, so it covers the inner half of the outline.
		canvas.drawPath(path, paint);
		unionRect(rect, bounds);
		canvas.restore();
	}

	private static RectF drawCurvedText(
			Context context,
			Canvas canvas,
			ParceableRectF rect,
			TextLayerState state
	) {
		Resources resources = context.getResources();
		// The result rect starts with left and top at Float.MAX_VALUE so the first unionRect
		// replaces them; right and bottom start at Float.MIN_VALUE, the smallest positive float.
		RectF result = new RectF(
				Float.MAX_VALUE,
				Float.MAX_VALUE,
				Float.MIN_VALUE,
				Float.MIN_VALUE
		);

		ColorPallete colorPallete = state.getColorPallete();
		String text = state.getText();
		TextPaint paint = createTextPaint(resources, Paint.Style.FILL, state);

		// The arc is centred on the bottom middle of the curved-position rect, and its radius is
		// half that rect's width.
		PointF offset = new PointF(rect.centerX(), rect.bottom);
		float radius = state.getCurvedPosition().width()/2;

		RectF parentBounds = new RectF();
		Path path = new Path();
		// This path is measured only for its height, which every glyph box in drawCurvedLetter
		// uses as its height.
		paint.getTextPath(text, 0, text.length(), 0, 0, path);
		path.computeBounds(parentBounds, true);

		// Each emoji is measured as one placeholder char, just as the emoji segments below are, so
		// the segment widths add up to textLen and the slices together span curveLevel.
		String textForMeasure = replaceEmojis(context, text);
		float textLen = paint.measureText(textForMeasure);

		// When there is no stroke colour this stays a default paint; drawCurvedLetter then skips
		// the stroke because of its own colour check.
		TextPaint stroke_paint = new TextPaint();

		if (state.getStrokeColor() != null) {
			stroke_paint.set(paint);
			stroke_paint.setStyle(Paint.Style.STROKE);
			stroke_paint.setStrokeWidth(state.getStrokeWidth());
			stroke_paint.setColor(state.getStrokeColor());
		}

		boolean hasRightToLeftCharacters = hasRtlCharacters(text);

		List<EmojiSplitter.EmojiSegment> segments = EmojiSplitter.splitEmojis(text).segments;
		float angle = 0;
		boolean flip = state.isFlipedCurve();
		// When flipped, the centre moves up by the radius, the angles start at 180, and the
		// segments are laid in reverse order.
		if (flip) {
			offset.y -= (radius);
			angle = 180;
			Collections.reverse(segments);
		}
		int letterIndex = 0;
		int emojiXOffset = 0;

		for (EmojiSplitter.EmojiSegment segment : segments) {
			if (segment.isEmoji) {
				String emoji = segment.emojiMatch.emoji;
				// The emoji's slice is measured on the placeholder replaceEmojis put in its place.
				String currentChar = EMOJI_PLACEHOLDER;
				float letterWidth = paint.measureText(currentChar);
				// Each segment takes a slice of curveLevel in proportion to its share of the
				// measured width, and theta is the middle of that slice. With curveLevel 180,
				// textLen 200 and width 20, the slice is 18°, angle moves from 0 to 18 and the
				// glyph sits at 9.
				angle = (state.getCurveLevel() * (letterWidth/textLen)) + angle;
				float theta = angle - state.getCurveLevel() * ((letterWidth/textLen) / 2);
				Bitmap bitmap = getEmojiBitmap(context, state, emoji);

				PointF midPoint = pointOnCurve(
						offset.x,
						offset.y,
						theta,
						state.getHorizontalCurve()*radius,
						state.getVerticalCurve()*radius

				);

				// The emoji's box uses the bitmap height for both its width and its height.
				float offsetX = bitmap.getHeight();
				float offsetY = bitmap.getHeight();

				// With bitmap height 40, letterWidth 12 and a curve point of (100, 50), the
				// image's top-left is (100 - 40 + 10, 50 - 40 + 4.8) = (70, 14.8).
				float imageLeft = midPoint.x - offsetX + ((float) letterWidth/1.2f);
				float imageTop = midPoint.y - offsetY + ((float) letterWidth/2.5f);

				RectF bounds = new RectF();
				bounds.left = imageLeft;
				bounds.top = imageTop;
				bounds.right = midPoint.x + offsetX / 2 + letterWidth;
				bounds.bottom = midPoint.y;

				unionRect(result, bounds);

				Matrix matrix = new Matrix();
				// The translate comes before the rotate, so the bitmap is first placed and then
				// turned by angle - 90 about the curve point; angle here is the end of the slice,
				// not its middle theta.
				matrix.postTranslate(imageLeft,	imageTop);
				matrix.postRotate(-90 + angle, midPoint.x, midPoint.y);
				canvas.drawBitmap(bitmap, matrix, null);

				// This is the shift passed to the next letter. With height 40 and letterWidth 12
				// it is 40/2 - 12 = 8; it goes back to 0 once that letter is drawn.
				emojiXOffset = (int) (offsetY / 2 - letterWidth);
			} else {
				String currentChar = segment.text;
				float letterWidth = paint.measureText(currentChar);
				angle = (state.getCurveLevel() * (letterWidth/textLen)) + angle;
				float theta = angle - state.getCurveLevel() * ((letterWidth/textLen) / 2);

				drawCurvedLetter(
						canvas,
						paint,
						stroke_paint,
						state,
						colorPallete,
						offset,
						parentBounds,
                        theta,
						radius,
                        letterWidth,
						letterIndex,
						emojiXOffset,
						currentChar,
						result
				);
				emojiXOffset = 0;
			}
			letterIndex++;
		}

		return result;
	}

	/**
	 * Draws one line at position and returns its box from position.x to position.x +
	 * maxTotalWidth, with the height of the line's ink. The box does not include the alignment
	 * shift. Emoji bitmaps are drawn before the text path, so the text is painted over them.
	 */
	private static RectF drawLine(
		Canvas canvas,
		Context context, 
		ParceablePointF position, 
		String line, 
		TextLayerState state,
		ColorPallete  pallete,
		RectF parentBounds,
		int lineIndex
	) {

		// A blank line is measured as "1" but not drawn
		boolean rescuedFromEmpty = false;
		if (line.trim().equals("")) {
			line = "1";
			rescuedFromEmpty = true;
		}

		Paint debugPaint = new Paint();
		debugPaint.setStyle(Paint.Style.STROKE);
		debugPaint.setStrokeWidth(3);
		debugPaint.setColor(Color.CYAN);

		Resources resources = context.getResources();
        TextPaint paint = createTextPaint(resources, Paint.Style.FILL, state);
		TextPaint stroke_paint = createTextPaint(resources, Paint.Style.STROKE, state);
		Rect textBounds = new Rect();
		paint.getTextBounds(line, 0, line.length(), textBounds);

		int charCount = line.length();
		float charWidth[] = new float[charCount];
		float capturedTotalWidth = 0;
		// getTextWidths gives one advance per char, and drawEmojiGlyph sums these to find where an
		// emoji sits.
		paint.getTextWidths(line, charWidth);

		// Each char gets two gradient stops of the same colour, so its colour comes out as a solid
		// band. With widths 10 and 20 and ink width 30, the stops are 0, 1/3, 1/3 and 1.
		float positions[] = new float[charCount*2];
		int colors[] = new int[charCount*2];
		float letterPercentage;
		float accumPercentage = 0;
		int index = 0;
		int colorCount = pallete.colors.size();

		boolean has_rtl_chars = hasRtlCharacters(line);
		EmojiSplitter.EmojiText emojiText = EmojiSplitter.splitEmojis(line);
		emojiText.forEachEmoji((emojiMatch, charPos) -> {
			drawEmojiGlyph(
					context,
					state,
					charWidth,
					parentBounds,
					lineIndex,
					paint,
					emojiText,
					has_rtl_chars,
					position,
					textBounds,
					canvas,
					emojiMatch,
					charPos
			);
		});

		float maxTotalWidth;
		for (int i=0; i<charCount; i++) {
			capturedTotalWidth += charWidth[i];
			// Shares are taken of the ink width, not of the sum of advances, so the last stop can
			// differ from 1; CLAMP then carries the edge colours.
			letterPercentage = (charWidth[i]/textBounds.width());

			colors[index] = pallete.getColorForIndex(i%colorCount);
			colors[index+1] = colors[index];
			positions[index] = accumPercentage;
			accumPercentage += letterPercentage;
			positions[index+1] = accumPercentage;
			index++;
			index++;
		}
		// The line's width is the larger of its ink width and its summed advances.
		maxTotalWidth = Math.max(textBounds.width(), capturedTotalWidth);

		float xOffset = 0.0f;
		// parentBounds is null on the measuring pass, so xOffset stays 0. With parent width 200
		// and line width 150, right alignment shifts the line by 50 and centre alignment by 25.
		// Text with right-to-left chars swaps the left and right cases.
		if (parentBounds != null) {
			if (state.getTextAlignment() == TextLayerState.ALIGMENT_RIGHT) {
				if (has_rtl_chars) {
					xOffset = 0;
				} else {
					xOffset = parentBounds.width() - maxTotalWidth;
				}
			} else if (state.getTextAlignment() == TextLayerState.ALIGMENT_CENTER) {
				xOffset = (parentBounds.width() - maxTotalWidth) / 2;
			} else {
				if (has_rtl_chars) {
					xOffset = parentBounds.width() - maxTotalWidth;
				} else {
					xOffset = 0;
				}
			}
		}
		if (!rescuedFromEmpty) {
			Path path = new Path();
			paint.getTextPath(line, 0, line.length(), position.x + xOffset, position.y + textBounds.height(), path);
			// index is 2 per char, so any non-empty line gets the gradient; the gradient runs
			// across the ink width starting at the aligned x.
			if (index > 1) {
				Shader gradientShader = new LinearGradient(
						position.x + xOffset,
						0,
						position.x + xOffset + textBounds.width(),
						0,
						colors,
						positions,
						Shader.TileMode.CLAMP
				);
				paint.setShader(gradientShader);
			}
			if (state.getStrokeWidth() > 0) {
				if (state.getStrokeColor() != null) {
					stroke_paint.setStrokeWidth(state.getStrokeWidth());
					stroke_paint.setColor(state.getStrokeColor());
					canvas.drawPath(path, stroke_paint);
				}
			}
			canvas.drawPath(path, paint);
		}

		return new RectF(
			position.x, 
			position.y, 
			position.x + maxTotalWidth,
			position.y + textBounds.height()
		);
	}

	/**
	 * Stacks the lines from the state's position downward and returns the union of their boxes.
	 * Each line moves the next one down by height * (1 + spaceBetweenLines); for example a height
	 * of 40 with spacing 0.5 moves it by 60.
	 */
	private static RectF drawLines(
		Context context,
		Canvas canvas,
		ColorPallete colorPallete,
		TextLayerState state,
		float x,
		float y,
		String text,
		RectF rect,
		RectF parentBounds,
		boolean drawCurve
	) {
		boolean has_right_to_left = false;
		ParceablePointF position = state.getPosition();
		RectF result = null;
		boolean finished = false;
		int lineIndex = 0;
		// split drops trailing empty strings, so text made only of newlines is drawn as one empty
		// line, as empty text is.
		String[] lines = text.split("\n");
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		has_right_to_left = hasRtlCharacters(text);
		// The position is copied so that moving down line by line leaves the state's own position
		// unchanged.
		ParceablePointF correctedPosition = new ParceablePointF(position.x, position.y);
		// A do-while is safe here because lines always holds at least one entry.
		do {
			RectF bounds = drawLine(
					canvas,
					context,
					correctedPosition,
					lines[lineIndex],
					state,
					colorPallete,
					parentBounds,
					lineIndex
			);
			lineIndex++;
			correctedPosition.y += (bounds.height() + bounds.height() * state.getSpaceBetweenLines());
			if (result == null) {
				result = bounds;
			} else {
				unionRect(result, bounds);
			}
			if (lineIndex >= lines.length) {
				finished = true;
			}
		} while (! finished);
		return result;
	}

	/**
	 * Returns an empty RectF when the state or the rect is null. Otherwise it dispatches on the
	 * text style and returns the bounds of what was drawn.
	 */
	public static RectF drawTextLayer(
		Context context,
		Canvas canvas,
		RectF rect,
		TextLayerState state,
		boolean drawCurve
	) {
		if ((state == null) || (rect == null)) {
			RectF invalidRect = new RectF();
			return invalidRect;
		}
		Resources resources = context.getResources();

		// x holds rect.top and y holds rect.left, and getTextPath receives them in the order
		// (left, top).
		float x = rect.top;
		float y = rect.left;
		Path path = getTextPath(resources, state, y, x);
		RectF emojiBounds = emojiBounds(context, state, state.getText(), path);

		if (x != emojiBounds.top) {
			float diff = x - (emojiBounds.top + emojiBounds.height());
			x = x + diff;
		}

		if (y != emojiBounds.left) {
			float diff = y - (emojiBounds.left);
			y = y + diff;
		}

		if (state.getTextStyle() == TEXT_STYLE.VERTICAL) {
			RectF bounds = drawVerticalText(context, canvas, state, rect);
            return bounds;
        } else if (state.getTextStyle() == TEXT_STYLE.CURVED_TEXT) {
			RectF bounds = drawCurvedText(context, state.isFlippedHorizontally() ? new Canvas() : canvas, state.getCurvedPosition(), state);
			if (state.isFlippedHorizontally()) {
				// Mirrored about its own centre: measured on a throwaway canvas, then drawn mirrored.
				canvas.save();
				canvas.scale(-1, 1, bounds.centerX(), bounds.centerY());
				drawCurvedText(context, canvas, state.getCurvedPosition(), state);
				canvas.restore();
			}
			// The curved bounds are padded by the height of the emoji-adjusted path on the left,
			// the right and the bottom.
			float d = emojiBounds.height();
			return new RectF(
                bounds.left - d,
                bounds.top,
                bounds.right + d,
                bounds.bottom + d
			);
		} else {
			String text = state.getText();
			ColorPallete colorPallete = state.getColorPallete();
			// Without a palette, a palette of just the text colour is built, because drawLine
			// needs at least one colour.
			if (colorPallete == null) {
				colorPallete = new ColorPallete();
				colorPallete.colors.add(state.getTextColor());
			}

			// The first pass measures on a throwaway canvas; the second draws aligned within those bounds
			Canvas measureCanvas = new Canvas();
			RectF bounds = drawLines(context, measureCanvas, colorPallete, state, x, y, text, rect, null, drawCurve);
			drawLines(context, canvas, colorPallete, state, x, y, text, rect, bounds, drawCurve);
			return bounds;
		}
	}

	/**
	 * Stacks the segments from rect's top-left downward and centres each one across rect's width:
	 * emojis are drawn as bitmaps and other segments as glyph paths. Returns the box up to the
	 * furthest right and bottom edges reached, widened by ms / 2.
	 */
	public static RectF drawVerticalText(
		Context context,
		Canvas canvas,
		TextLayerState state,
		RectF rect
	) {
		Resources resources = context.getResources();
        TextPaint paint = createTextPaint(resources, Paint.Style.FILL, state);
		TextPaint stroke_paint = createTextPaint(resources, Paint.Style.STROKE, state);

		if (state.getStrokeColor() != null) {
			stroke_paint.setStrokeWidth(state.getStrokeWidth());
			stroke_paint.setColor(state.getStrokeColor());
        }

		float xstart = rect.left;
		float ystart = rect.top;

		RectF outputRect = new RectF();
        int colorCount = 0;
		ColorPallete pallete = state.getColorPallete();
        ArrayList<Integer> colors = null;
        if (pallete != null) {
			colors = pallete.colors;
            colorCount = colors.size();
        }

		outputRect.left = xstart;
		outputRect.top = ystart;
		int ms = 0;
		int colorFixIndex = 0;
		float y = ystart;
		String text = state.getText();
		EmojiSplitter.EmojiText emojiText = EmojiSplitter.splitEmojis(text);
		for (EmojiSplitter.EmojiSegment segment : emojiText.segments) {
			if (segment.isEmoji) {
				EmojiSplitter.EmojiMatch emojiMatch = segment.emojiMatch;
				String emoji = emojiMatch.emoji;
				Bitmap bitmap = getEmojiBitmap(context, state, emoji);
				float bitmapOffset = (float) (rect.width() - bitmap.getWidth()) / 2;
				Matrix matrix = new Matrix();
				matrix.postTranslate(
					xstart + bitmapOffset,
					y
				);
				canvas.drawBitmap(bitmap, matrix, null);
				y += bitmap.getHeight();
				// ms is halved on every emoji: for 40-wide bitmaps it is max(0, 40)/2 = 20 after
				// the first and max(20, 40)/2 = 20 after the second.
				ms = Math.max(ms, bitmap.getWidth()) / 2;
				outputRect.bottom = Math.max(outputRect.bottom, y);
			} else {
				Path path = new Path();
				String currentChar = segment.text;
				// The first path is built only to read the glyph height, so that the baseline at
				// charY puts the glyph's top near y. The second call places the glyph centred in
				// rect.
				paint.getTextPath(currentChar, 0, currentChar.length(), xstart, y, path);
				RectF bounds = new RectF();
				path.computeBounds(bounds, true);
				float charWidth = paint.measureText(currentChar);
				float charOffset = (float) (rect.width() - charWidth) / 2;
				float charY = y + bounds.height();
				paint.getTextPath(currentChar, 0, currentChar.length(), xstart + charOffset, charY, path);
				path.computeBounds(bounds, true);
				float spaceBetweenLetters = state.getSpaceBetweenLetters() * bounds.height();
				// A space has almost no ink height, so it moves down by 1.25 times its advance
				// width instead.
				if (currentChar.charAt(0) == ' ') {
					y += spaceBetweenLetters + (charWidth * 1.25f);
				} else {
					y += spaceBetweenLetters + bounds.height();
                }
				outputRect.right = Math.max(outputRect.right, bounds.right);
				outputRect.bottom = Math.max(outputRect.bottom, bounds.bottom);

				// colorFixIndex counts only text segments, so emojis do not move on the palette
				// colour here, unlike in curved text.
				if (colors != null) {
					paint.setColor(colors.get(colorFixIndex%colorCount));
				}
				colorFixIndex++;

				// A null canvas still measures the text without drawing it.
				if (canvas != null) {
					// -256 (yellow) is treated as "no stroke"
					if (state.getStrokeColor() != null && state.getStrokeColor().intValue() != TextLayerState.TRANSPARENTE && state.getStrokeWidth() > 0) {
						canvas.drawPath(path, stroke_paint);
					}
					canvas.drawPath(path, paint);
				}
			}
		}
		RectF finalBounds = new RectF(
			outputRect.left,
			outputRect.top,
			outputRect.right + (ms/2.0f),
			outputRect.bottom
		);
		return finalBounds;
	}

	private static PointF pointOnCurve(
			float originX,
			float originY,
			float degrees,
			float radius,
			float verticalScale
	) {
		// Degrees are shifted by 180 so that 0 lands on the left end of the ellipse and larger
		// angles sweep over the top. With origin (100, 200), degrees 90, radius 50 and
		// verticalScale 30, radians is -π/2 and the point is (100, 170), the top of the ellipse.
		double radians = (degrees - 180) * Math.PI / 180;
		float x = (float) (originX + ((radius) * Math.cos(radians)));
		float y = (float) (originY + ((verticalScale) * Math.sin(radians)));
		return new PointF(x, y);
	}
	
	/**
	 * Whole numbers are printed without decimals and others with two: 3.0 gives "3" and 2.5 gives
	 * "2.50". String.format uses the default locale, so the decimal separator can be a comma.
	 */
	public static String formatFloat(float number) {
		boolean isInt = ((int) number == number);
		String format;
		if (isInt) {
			format = "%.0f";
		} else {
			format = "%.2f";
		}
		return String.format(format, number);
	}

	private static Bitmap getEmojiBitmap(
			Context context,
			TextLayerState state,
			String emoji
	) {
		// The cache lives on the state and is keyed by the emoji string alone, so a bitmap keeps
		// the text size it was first loaded at.
		Bitmap bitmap = state.cachedEmojis.get(emoji);
		if (bitmap == null) {
			bitmap = EmojiCatalog.loadBitmap(context, emoji, state.getTextSize());
			state.cachedEmojis.put(emoji, bitmap);
		}
		return bitmap;
	}

	/**
	 * Returns null for a null name, for "Roboto (Default)" and when a RuntimeException is caught;
	 * Typeface.create then falls back to the default family. A name found in the fonts directory
	 * is loaded from that file; any other name is loaded from the asset path "fonts/" + name.
	 */
	public static Typeface loadTypeface(
		Context context,
		String typefaceSourceName
	) {
		Typeface typeface = null;
		if (typefaceSourceName != null) {
			try {
				boolean customFont = isCustomFont(context, typefaceSourceName);
				System.out.println("TextUtil.getTypeFace isCustomFont : " + customFont);
				if (customFont) {
					typeface = FontCacheHelper.getInstance().getTypeface(
						new File(
							FontHistoryStore.getFontsDirectory(context),
							typefaceSourceName
						)
					);
				} else {
					if (!typefaceSourceName.equals("Roboto (Default)")) {
						typeface = FontCacheHelper.getInstance().getTypeface("fonts/" + typefaceSourceName);
					}
				}
	        } catch (RuntimeException e) {
	            e.printStackTrace();
	        }
		}
		return typeface;
	}

	public static boolean isCustomFont(
		Context context,
		String typefaceSourceName
	) {
		// A font counts as custom when a file of that name exists in the fonts directory.
		return new File(
			FontHistoryStore.getFontsDirectory(context),
			typefaceSourceName
		).exists();
	}

	/**
	 * Returns true as soon as any char code lies between 1424 and 1791 inclusive; null or empty
	 * text returns false.
	 */
	public static boolean hasRtlCharacters(String s) {
		boolean has_right_to_left_characters = false;
		if (!TextUtils.isEmpty(s)) {
			for (int j = 0; j < s.length(); j++) {
				int ch = s.charAt(j);
				if ((ch >= 1424) && (ch <= 1791)) {
					has_right_to_left_characters = true;
					break;
				}
			}
		}
		return has_right_to_left_characters;
	}

	// Draws an emoji bitmap over its placeholder position within a line
	private static void drawEmojiGlyph(
			Context context,
			TextLayerState state,
			float[] charWidth,
			RectF parentBounds, 
			int lineIndex, 
			TextPaint paint,
			EmojiSplitter.EmojiText emojiText,
			boolean has_rtl_chars,
			ParceablePointF position,
			Rect textBounds,
			Canvas canvas,
			EmojiSplitter.EmojiMatch emojiMatch,
			int charPos
	) {
		// Finds the emoji's left edge by adding the whole-pixel widths of the chars before it:
		// widths 10.7 and 20.2 give 10 + 20 = 30. On the drawing pass, lines after the first are
		// then shifted for alignment. With right-to-left chars the position is measured back from
		// the right edge of the line's ink.
		Bitmap imageBitmap = getEmojiBitmap(context, state, emojiMatch.emoji);

        int emojiPos = emojiMatch.start;
		// A start of -1 means the match has no position in the line, so nothing is drawn.
		if (emojiPos == -1) {
			return;
        }

		int xOffset = 0;

        for (int i=0; i<emojiPos; i++) {
			xOffset += (int) (charWidth[i]);
        }

		if (parentBounds != null) {
            if (lineIndex > 0) {
                Rect bounds = new Rect();
                String plainText = emojiText.plainText;

                paint.getTextBounds(plainText, 0, plainText.length(), bounds);
                int plainTextWidth = bounds.width();
                if (state.getTextAlignment() == TextLayerState.ALIGMENT_CENTER) {
                    int alignOffset = ((int) (parentBounds.width() / 2) - (((xOffset == 0) ? plainTextWidth / 2 : xOffset / 2)
                            + ((xOffset == 0) ? imageBitmap.getWidth() : imageBitmap.getWidth() / 2)));
                    if (has_rtl_chars)
                        alignOffset *= -1;
                    xOffset += alignOffset;
                } else if (state.getTextAlignment() == TextLayerState.ALIGMENT_LEFT) {
                    if (has_rtl_chars) {
                        xOffset += ((int) parentBounds.width() - (((xOffset == 0) ? plainTextWidth : xOffset) + ((xOffset == 0) ? imageBitmap.getWidth() * 2 : imageBitmap.getWidth()))) * -1;
                    }
                } else {
                    if (!has_rtl_chars) {
                        xOffset += (int) parentBounds.width() - (((xOffset == 0) ? plainTextWidth : xOffset) + ((xOffset == 0) ? imageBitmap.getWidth() * 2 : imageBitmap.getWidth()));
                    }
                }
            }
        }

		float charLeft = position.x + xOffset + 0;
		float charRight = position.x + xOffset + charWidth[emojiPos] + 0;

        if (has_rtl_chars) {
            charLeft = (position.x + textBounds.width() - xOffset);
            charRight = (position.x + textBounds.width() - xOffset - (charWidth[emojiPos]));
        }
		float charTop = position.y;
		float drawLeft = charLeft;
		if (has_rtl_chars) {
			drawLeft = charLeft - imageBitmap.getWidth();
        }

        // The source is a square of side equal to the bitmap height, taken from the top-left.
        Rect source = new Rect(
            0,
            0,
            imageBitmap.getHeight(),
		    imageBitmap.getHeight()
        );
        // The destination is inset by width/16 on the left and height/10 on the top. With a 40 px
        // bitmap at charTop 100, top is 104 and bottom is 138.
        int left = (int) drawLeft + (imageBitmap.getWidth() / 16);
        int top = (int) charTop + (imageBitmap.getHeight() / 10);
        int right = (int) (drawLeft + (Math.abs(charRight - charLeft) / 1.05f));
        int bottom = (int)(charTop + (imageBitmap.getHeight() / 1.05f));
        Rect destination =  new Rect(
            left, top, right, bottom
        );

        canvas.drawBitmap(
                imageBitmap,
                source,
                destination,
                null
        );
    }

	/**
	 * Grows main in place to cover other; callers keep their result in the rect they pass as main.
	 */
	private static void unionRect(RectF main, RectF other) {
		main.left = Math.min(main.left, other.left);
		main.top = Math.min(main.top, other.top);
		main.right = Math.max(main.right, other.right);
		main.bottom = Math.max(main.bottom, other.bottom);
	}

	/**
	 * The count goes up before each colour lookup, but only for chars that are neither a space nor
	 * a newline. With colours [A, B], "a b" colours 'a' B, the space B and 'b' A. A space or
	 * newline reuses the previous char's colour.
	 */
	public static Spannable colorize(String text, ColorPallete colorPallete) {
		Spannable spannable = new SpannableString(text);
		ArrayList<Integer> colors = colorPallete.colors;
		int noSpaceLength = 0;
        int colorCount = colors.size();
		for (int i = 0; i < text.length(); i++) {
			if ((text.charAt(i) != '\n') && (text.charAt(i) != ' '))
				noSpaceLength += 1;
			int color = colors.get(noSpaceLength%colorCount);
            spannable.setSpan(
				new ForegroundColorSpan(color),
				i, i + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		}
		return spannable;
	}

	/**
	 * Replaces each two-char emoji sequence with a single "T"
	 * so the text can be measured one glyph per emoji.
	 */
	private static String replaceEmojis(Context context, String text) {
		// The loop skips the second char of each matched pair; the last char is never tested and
		// is always copied as it is.
		StringBuilder newString = new StringBuilder();
		
		for (int i = 0; i < text.length(); i++) {
			boolean invalidIndex = false;
			if (i== text.length()-1) {
				invalidIndex = true;
			}
			if (invalidIndex == false) {
				String emoji = text.substring(i, i+2);
				boolean isEmoji = EmojiCatalog.isEmojiSequence(context, emoji);
				if (isEmoji) {
					i++;
					newString.append(EMOJI_PLACEHOLDER);
					continue;
				}
			}
			newString.append(text.charAt(i));
		}
		return newString.toString();
	}

	/**
	 * Only '\n' is removed, so any '\r' stays in the result.
	 */
	public static String removeNewlines(String str) {
		StringBuilder newString = new StringBuilder();
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != '\n') {
				newString.append(c);
			}
		}
		return newString.toString();
	}
}
