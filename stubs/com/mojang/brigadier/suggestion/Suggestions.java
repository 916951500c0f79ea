// Stand-in for brigadier: Suggestions, the completions of an argument; this dispatcher offers no tab completion.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
