package nlk.soup.client;

/**
 * The links from a concept map to the knowledge soups it takes part in, kept with the map.
 */
public class SoupClient {
}
