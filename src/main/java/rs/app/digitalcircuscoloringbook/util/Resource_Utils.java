package rs.app.digitalcircuscoloringbook.util;

import java.util.ArrayList;
import java.util.List;

/** The page lists MainActivity falls back on when its own are empty. */
public class Resource_Utils {
    public static List<String> links = new ArrayList<>();
    public static List<String> pr_links = new ArrayList<>();
}
