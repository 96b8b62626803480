/*
 * Forwards log4j events to the Android system log. Each event is formatted twice: the tag layout
 * gives the log tag and the main layout gives the message. The event level then picks the matching
 * android.util.Log method, and the event's throwable is passed along when it has one. Both layouts
 * are set in the constructors, and the tag layout defaults to the logger name.
 */
package app.log;

import android.annotation.SuppressLint;
import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class AndroidLogAppender extends AppenderSkeleton {
    /**
     * Formats the tag for each event, kept apart from the message layout so tag and text can
     * follow different patterns.
     */
    protected Layout tagLayout;

    /**
     * Uses the logger name as log tag
     *
     * @param layout pattern layout
     */
    public AndroidLogAppender(Layout layout) {
        // The %c pattern writes the event's logger category, so a logger named app.pay.PayOrder
        // tags its lines with that name.
        this(layout, new PatternLayout("%c"));
    }

    /**
     * Allow for user log tag customize
     *
     * @param layout    pattern layout
     * @param tagLayout tag layout
     */
    public AndroidLogAppender(Layout layout, Layout tagLayout) {
        this.tagLayout = tagLayout;
        // setLayout is the inherited AppenderSkeleton setter whose value append later reads
        // through getLayout.
        setLayout(layout);
    }

    /**
     * Retrieve which layout is currently being used for tag info
     *
     * @return tag layout
     */
    public Layout getTagLayout() {
        return tagLayout;
    }

    /**
     * Nothing to do here.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        // Returning true tells log4j this appender formats its messages with a layout, which
        // append depends on.
        return true;
    }

    @SuppressLint("WtfUse")
    @Override
    protected void append(LoggingEvent event) {
        // Levels are matched by integer value: TRACE maps to verbose, DEBUG, INFO, WARN and ERROR
        // map to their namesakes, and FATAL maps to wtf.
        switch (event.getLevel().toInt()) {
            case Level.TRACE_INT: {
                // When a throwable is attached, the three-argument call adds its stack trace to
                // the entry; otherwise only the formatted message is written.
                if (event.getThrowableInformation() != null)
                    Log.v(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.v(this.getTagLayout().format(event), this.getLayout()
                            .format(event));

                break;
            }
            case Level.DEBUG_INT: {
                if (event.getThrowableInformation() != null)
                    Log.d(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.d(this.getTagLayout().format(event), this.getLayout()
                            .format(event));

                break;
            }
            case Level.ERROR_INT: {
                if (event.getThrowableInformation() != null)
                    Log.e(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.e(this.getTagLayout().format(event), this.getLayout()
                            .format(event));

                break;
            }
            // FATAL goes to Log.wtf, the most severe Android call; the lint suppression on the
            // method covers this use.
            case Level.FATAL_INT: {
                if (event.getThrowableInformation() != null)
                    Log.wtf(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.wtf(this.getTagLayout().format(event), this.getLayout()
                            .format(event));

                break;
            }
            case Level.INFO_INT: {
                if (event.getThrowableInformation() != null)
                    Log.i(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.i(this.getTagLayout().format(event), this.getLayout()
                            .format(event));

                break;
            }
            case Level.WARN_INT: {
                if (event.getThrowableInformation() != null)
                    Log.w(this.getTagLayout().format(event), this.getLayout().format(event), event.getThrowableInformation().getThrowable());
                else
                    Log.w(this.getTagLayout().format(event), this.getLayout()
                            .format(event));

                break;
            }
            default: {
                // other levels are not forwarded
                break;
            }

        }
    }
}
