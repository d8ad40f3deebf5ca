package graphml.io;

/**
 * What GraphMLIOHandler.createParseMapping hands back for the mapping it installs; the handler
 * creates it empty and the values go to the maps that the mapping's factory gives.
 */
public class ParseMapping {
}
