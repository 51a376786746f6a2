package gov.pr.celepar.framework.taglib.grid.decorator;

/**
 * Stand-in for the maker's framework interface of the same name (not served by any registry):
 * turns a value into the text a tag writes.
 */
public interface Decorator {

	String decorate(Object objeto) throws Exception;
}
