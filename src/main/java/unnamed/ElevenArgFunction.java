package unnamed;

/**
 * Type holder with eleven parameter types and a result type.
 *
 * @param <P1>  Parameter type #1
 * @param <P2>  Parameter type #2
 * @param <P3>  Parameter type #3
 * @param <P4>  Parameter type #4
 * @param <P5>  Parameter type #5
 * @param <P6>  Parameter type #6
 * @param <P7>  Parameter type #7
 * @param <P8>  Parameter type #8
 * @param <P9>  Parameter type #9
 * @param <P10>  Parameter type #10
 * @param <P11>  Parameter type #11
 * @param <R> Result type
 */
public interface ElevenArgFunction<P1, P2, P3, P4, P5, P6, P7,P8 ,P9, P10, P11, R>  {
}
