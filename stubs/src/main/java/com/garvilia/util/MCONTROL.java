// Stand-in for the maker's toolkit control object (com.garvilia.util.MCONTROL): the type the toolkits hand out.
package com.garvilia.util;

public class MCONTROL {
}
