/**
 * Gives classes a shared static array of Pool slots; each instance itself holds no state.
 */
public final class Pool implements Config {
   static Pool[] slots;

   Pool() {
   }
}
