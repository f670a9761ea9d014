// Stand-in for the Trestle library's Span: one piece of text with the styles to apply to it,
// made with Span.Builder and joined by Trestle.getFormattedText.
package com.etiennelawlor.trestle.library;

public class Span {

    final String text;
    final float relativeSize;
    final int foregroundColor;

    private Span(Builder builder) {
        text = builder.text;
        relativeSize = builder.relativeSize;
        foregroundColor = builder.foregroundColor;
    }

    public static class Builder {
        private final String text;
        // 0 means the style is not set.
        private float relativeSize;
        private int foregroundColor;

        public Builder(String text) {
            this.text = text;
        }

        /**
         * Text size as a proportion of the normal size (0.7f is 70%).
         */
        public Builder relativeSize(float relativeSize) {
            this.relativeSize = relativeSize;
            return this;
        }

        /**
         * Text colour, given as a colour resource id.
         */
        public Builder foregroundColor(int colorRes) {
            this.foregroundColor = colorRes;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
