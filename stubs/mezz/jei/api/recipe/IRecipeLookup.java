// Stand-in for JEI's recipe lookup of one recipe type; hidden recipes are left out unless asked for.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

public interface IRecipeLookup<R> {

    IRecipeLookup<R> includeHidden();

    Stream<R> get();
}
