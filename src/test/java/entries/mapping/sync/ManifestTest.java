/*
 * Parses a sync manifest with Simple XML's Persister and checks the bundle URL and the file paths
 * in document order. It then writes the manifest to a Parcel and reads it back through CREATOR,
 * expecting an equal object. A second test checks that the Parcel form keeps a null file list
 * distinct from an empty one.
 */
package entries.mapping.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

/** The xSite bundle's sync manifest, as SyncActivity reads it and hands it on in a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    private static final String XML = "<xml bundleUrl=\"https://bundle.example/b1\" must-exit=\"false\">"
            + "<file relative-path=\"index.html\" last-modified=\"2020-01-01\"/>"
            + "<file relative-path=\"css/site.css\" last-modified=\"2020-01-02\"/></xml>";

    @Test
    public void syncManifestIsReadAndSurvivesAParcel() throws Exception {
        Manifest manifest = new Persister().read(Manifest.class, XML);
        assertEquals("https://bundle.example/b1", manifest.getBundleUrl());
        assertEquals(Arrays.asList("index.html", "css/site.css"),
                Arrays.asList(manifest.getSyncList().get(0).getPath(), manifest.getSyncList().get(1).getPath()));

        Parcel parcel = Parcel.obtain();
        manifest.writeToParcel(parcel, 0);
        // Rewinds the parcel: after writing, the position sits at the end, and reading from there
        // would find nothing.
        parcel.setDataPosition(0);
        assertEquals(manifest, Manifest.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void aParcelKeepsANullFileListApartFromAnEmptyOne() {
        Parcel parcel = Parcel.obtain();
        new Manifest("u", null, null).writeToParcel(parcel, 0);
        new Manifest("u", null, Collections.emptyList()).writeToParcel(parcel, 0);
        // Both manifests are read back in write order from the one rewound parcel: the first must
        // give null, the second an empty list.
        parcel.setDataPosition(0);
        assertNull(Manifest.CREATOR.createFromParcel(parcel).getSyncList());
        assertEquals(Collections.emptyList(), Manifest.CREATOR.createFromParcel(parcel).getSyncList());
    }
}
