package health.modenapp.com.android.pocketcheckup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import health.modenapp.com.android.pocketcheckup.CustomGraph.RespirationGraph;
import health.modenapp.com.android.pocketcheckup.CustomGraph.ResultGraph;
import health.modenapp.com.android.pocketcheckup.CustomGraph.StressGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Robolectric tests of three custom graph views. The size helper gives a view fixed bounds so that
 * the tests can check how samples map into the view's height, how a graph measures itself under
 * loose specs, and which text the stress marker draws over repeated frames.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static void size(View view, int width, int height) {
        // EXACTLY specs fix the measured size to the given numbers, and layout then sets the
        // bounds that the drawing maths reads.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void respirationTraceStaysInsideTheViewForNegativeAndFlatSamples() {
        RespirationGraph graph = new RespirationGraph(context);
        size(graph, 400, 300);
        graph.setValue(-6);
        graph.setValue(-2);
        // With samples -6 and -2 in a view 300 high, the test expects the smaller sample at y 0
        // and the larger one at y 300.
        assertEquals(0f, graph.realPoint(-6), 0.01f);
        assertEquals(300f, graph.realPoint(-2), 0.01f);

        graph.clear();
        graph.setValue(4);
        graph.setValue(4);
        // Two equal samples give a zero range; the test expects them to be placed at mid height,
        // 150 of 300.
        assertEquals(150f, graph.realPoint(4), 0.01f);
    }

    @Test
    public void resultGraphKeepsASizeUnderWrapContent() {
        ResultGraph graph = new ResultGraph(context);
        // AT_MOST width with an UNSPECIFIED height; the graph must still choose positive
        // dimensions.
        graph.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(graph.getMeasuredWidth() > 0);
        assertTrue(graph.getMeasuredHeight() > 0);
        graph.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST));
        // Under tight AT_MOST limits of 100 by 50, the test expects the graph to take the full
        // limits.
        assertEquals(100, graph.getMeasuredWidth());
        assertEquals(50, graph.getMeasuredHeight());
    }

    @Test
    public void stressMarkerCountsUpToItsValueAndStaysThere() {
        StressGraph graph = new StressGraph(context);
        size(graph, 280, 160);
        graph.setStress(3);
        List<String> last = null;
        // Each draw may advance the marker, and after eight draws the only drawn text is expected
        // to be "3%", so the count stops at the set value.
        for (int draw = 0; draw < 8; draw++)
            last = MeasurementTest.drawnText(graph);
        assertEquals("[3%]", last.toString());
    }
}
