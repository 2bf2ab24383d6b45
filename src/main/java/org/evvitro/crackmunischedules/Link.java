/*
 * Pairs a link's text with its href, each kept as a string or left null, printed as "text : href".
 */
package org.evvitro.crackmunischedules;

class Link {
    public String text = null;
    public String href = null;

    public Link(Object href, Object text) {
        if (text != null) this.text = text.toString();
        if (href != null) this.href = href.toString();
    }

    public String toString() {
        return text + " : " + href;
    }
}
