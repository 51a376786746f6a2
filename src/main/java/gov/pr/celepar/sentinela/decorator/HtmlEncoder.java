/*
 * Grid decorator that returns an empty string for null input and otherwise HTML-encodes the
 * value's toString text through SentinelaUtil.encodeHtml.
 */
package gov.pr.celepar.sentinela.decorator;

import gov.pr.celepar.framework.taglib.grid.decorator.Decorator;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

public class HtmlEncoder implements Decorator {

    @Override
    public String decorate(Object arg) throws Exception {
        return (arg != null)? SentinelaUtil.encodeHtml(arg.toString()): "";
    }
}
