/*
 * Draws line numbers in a left gutter of the text box when ShowLineNumbers turns them on. That
 * call widens the left padding to make room and sets up the number paint. onDraw then paints one
 * number for each line that starts after a newline, before the normal text drawing.
 */
package slide.watchFrenzy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The keyboard overlay's text box; in multi-line mode it numbers each line in a left gutter.
 */
public class MyEditText extends EditText
{
    private boolean m_showLineNumbers = false;
    private final Paint m_paintNumbers = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The layout's own left padding. The gutter is always added to this base, so turning numbers
     * on twice does not widen the padding twice.
     */
    private final int m_paddingLeft;

    public MyEditText(Context context_, AttributeSet attrs_)
    {
        super(context_, attrs_);
        m_paddingLeft = getPaddingLeft();
    }

    public void ShowLineNumbers(boolean show_)
    {
        m_showLineNumbers = show_;
        m_paintNumbers.setTextSize(getTextSize() * 0.8f);
        m_paintNumbers.setColor(0xFF808080);
        // Leaves room for three digits and a space at the number text size; hidden numbers take no
        // room.
        int gutter = show_ ? (int)m_paintNumbers.measureText("000 ") : 0;
        setPadding(m_paddingLeft + gutter, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas_)
    {
        Layout layout = getLayout();
        if (m_showLineNumbers && layout != null)
        {
            int lineNo = 1;
            for (int i = 0; i < layout.getLineCount(); i++)
            {
                // A wrapped line continues the number of the line it wraps.
                if (i == 0 || getText().charAt(layout.getLineStart(i) - 1) == '\n')
                    canvas_.drawText("" + lineNo++, m_paddingLeft, getTotalPaddingTop() + layout.getLineBaseline(i), m_paintNumbers);
            }
        }
        super.onDraw(canvas_);
    }
}
