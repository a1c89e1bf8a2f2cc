/*
 * Makes skip keep calling the wrapped stream until byteCount bytes are skipped or the stream ends,
 * because a single skip may skip fewer.
 */
package com.dalralio.bookstore.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ForceSkipInputStream extends FilterInputStream {
  public ForceSkipInputStream(InputStream inputStream) {
    super(inputStream);
  }

  @Override
  public final long skip(long byteCount) throws IOException {
    long totalSkipped;
    long skipped;
    // For example, skip(10) with inner skips of 4, then 0 (one byte read instead), then 5 totals
    // 4+1+5 = 10.
    for (totalSkipped = 0L; totalSkipped < byteCount; totalSkipped = skipped + totalSkipped) {
      skipped = this.in.skip(byteCount - totalSkipped);
      if (skipped == 0L) {
        // skip() may return 0 before the end; reading one byte tells whether the stream ended
        if (read() < 0) {
          return totalSkipped;
        }
        skipped = 1L;
      }
    }
    return totalSkipped;
  }
}
