// Stand-in for Google Mobile Ads' AdRequest, which no registry reached here serves: only the
// members the app calls. It asks for nothing; see AdView.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
