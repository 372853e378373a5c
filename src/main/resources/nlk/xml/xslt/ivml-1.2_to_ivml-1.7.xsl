<?xml version="1.0" encoding="UTF-8"?>
<!-- IVML 1.2 and 1.7 hold the same parts: the document is copied as version 1.7. Any other
     version ends the transformation with an error. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:ivml="urn:ivml">
	<xsl:template match="/ivml:ivml[@version = '1.2' or @version = '1.7']" priority="1">
		<ivml:ivml version="1.7"><xsl:copy-of select="*"/></ivml:ivml>
	</xsl:template>
	<xsl:template match="/*">
		<xsl:message terminate="yes">Unknown IVML version: <xsl:value-of select="@version"/></xsl:message>
	</xsl:template>
</xsl:stylesheet>
