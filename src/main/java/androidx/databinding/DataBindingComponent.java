package androidx.databinding;

/**
 * The data binding compiler generates this interface (one getter per binding adapter class); the
 * layouts here have no binding adapters, so it is empty. Java: the runtime AAR's classes refer to it,
 * and Kotlin only resolves such references to Java sources.
 */
public interface DataBindingComponent {
}
