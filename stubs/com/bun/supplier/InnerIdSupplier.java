// Stand-in for the device-id vendor library's supplier type, only so that its implementation
// compiles; the vendor's native library is not here.
package com.bun.supplier;

public interface InnerIdSupplier {
}
